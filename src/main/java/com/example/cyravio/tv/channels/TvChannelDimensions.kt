package com.example.cyravio.tv.channels

import androidx.compose.ui.unit.Dp

/**
 * Holds layout sizes for one screen tier. tvChannelDimensions picks the tier.
 */
data class TvChannelDimensions(
    val horizontalPadding: Dp,
    val verticalPadding: Dp,
    val headerHeight: Dp,
    val categoryWidth: Dp,
    val columnGap: Dp,
    val itemHeight: Dp,
    val itemSpacing: Dp
)
