/*
 * Chooses one of three fixed sets of login-screen spacing and sizing values from the available
 * width and height. The caller supplies both sizes, and the result's fields are fixed constants.
 */
package com.example.cyravio.tv.login

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Every field is an absolute Dp value, not a ratio, so layouts scale only by switching tiers.
 */
data class TvLoginDimensions(
    val horizontalPadding: Dp,
    val verticalPadding: Dp,
    val maxContentWidth: Dp,
    val logoSize: Dp,
    val selectorHeight: Dp,
    val fieldHeight: Dp,
    val buttonHeight: Dp,
    val sectionSpacing: Dp,
    val fieldSpacing: Dp
)

fun tvLoginDimensions(width: Dp, height: Dp): TvLoginDimensions {
    /**
     * Both sizes must reach the threshold: 1920×1080 is full HD, while 1920×800 fails the height
     * check and drops to the 720 tier.
     */
    val isFullHd = width >= 1600.dp && height >= 900.dp
    val isHd720 = width >= 1000.dp && height >= 600.dp

    /**
     * Full HD is checked first because any full-HD size also satisfies isHd720; swapping the
     * branches would make the largest tier unreachable.
     */
    return when {
        isFullHd -> {
            TvLoginDimensions(
                horizontalPadding = 32.dp,
                verticalPadding = 24.dp,
                maxContentWidth = 680.dp,
                logoSize = 74.dp,
                selectorHeight = 50.dp,
                fieldHeight = 56.dp,
                buttonHeight = 52.dp,
                sectionSpacing = 12.dp,
                fieldSpacing = 9.dp
            )
        }

        isHd720 -> {
            TvLoginDimensions(
                horizontalPadding = 28.dp,
                verticalPadding = 20.dp,
                maxContentWidth = 600.dp,
                logoSize = 66.dp,
                selectorHeight = 46.dp,
                fieldHeight = 52.dp,
                buttonHeight = 50.dp,
                sectionSpacing = 10.dp,
                fieldSpacing = 8.dp
            )
        }

        else -> {
            // The fallback covers anything below 1000×600 on either axis, including zero sizes.
            TvLoginDimensions(
                horizontalPadding = 20.dp,
                verticalPadding = 16.dp,
                maxContentWidth = 520.dp,
                logoSize = 58.dp,
                selectorHeight = 42.dp,
                fieldHeight = 48.dp,
                buttonHeight = 48.dp,
                sectionSpacing = 8.dp,
                fieldSpacing = 7.dp
            )
        }
    }
}
