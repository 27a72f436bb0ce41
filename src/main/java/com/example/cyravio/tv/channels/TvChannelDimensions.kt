/*
 * Picks one of three fixed sets of layout sizes for the channel screen from the available width
 * and height.
 */
package com.example.cyravio.tv.channels

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

data class TvChannelDimensions(
    val horizontalPadding: Dp,
    val verticalPadding: Dp,
    val headerHeight: Dp,
    val categoryWidth: Dp,
    val columnGap: Dp,
    val itemHeight: Dp,
    val itemSpacing: Dp
)

fun tvChannelDimensions(width: Dp, height: Dp): TvChannelDimensions {
    if (width < 1000.dp || height < 600.dp) {
        return TvChannelDimensions(18.dp, 14.dp, 48.dp, 230.dp, 14.dp, 54.dp, 6.dp)
    }
    /**
     * Either dimension under its threshold drops to a smaller set. For example, 1920x720 passes
     * the first check, but 720 < 900 selects this middle set.
     */
    if (width < 1600.dp || height < 900.dp) {
        return TvChannelDimensions(26.dp, 18.dp, 54.dp, 280.dp, 18.dp, 62.dp, 7.dp)
    }
    return TvChannelDimensions(34.dp, 22.dp, 58.dp, 320.dp, 20.dp, 68.dp, 8.dp)
}
