package com.example.cyravio.tv.login

import androidx.compose.ui.unit.Dp

/**
 * This is one set of sizes per screen tier, and tvLoginDimensions picks the set.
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
