/*
 * Maps screen width and height to one of three fixed sets of home-screen sizes.
 */
package com.example.cyravio.tv.home

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

data class TvHomeDimensions(
    val horizontalPadding: Dp,
    val verticalPadding: Dp,
    val topBarHeight: Dp,
    val logoSize: Dp,
    val cardHeight: Dp,
    val cardGap: Dp,
    val accountHeight: Dp
)

fun tvHomeDimensions(width: Dp, height: Dp): TvHomeDimensions = when {
    /**
     * Either short side picks the smaller tier: 1920 by 540 dp gets the compact set since height
     * is under 600.
     */
    width < 1_000.dp || height < 600.dp -> TvHomeDimensions(24.dp, 16.dp, 48.dp, 44.dp, 170.dp, 12.dp, 62.dp)
    width < 1_600.dp || height < 900.dp -> TvHomeDimensions(34.dp, 20.dp, 54.dp, 50.dp, 200.dp, 16.dp, 68.dp)
    else -> TvHomeDimensions(42.dp, 24.dp, 58.dp, 54.dp, 220.dp, 18.dp, 72.dp)
}
