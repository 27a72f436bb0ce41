/*
 * Colours shared by the series screens: page background, accent blue, card fill and muted text.
 */
package com.example.cyravio.ui.series

import androidx.compose.ui.graphics.Color

internal val SeriesBackground = Color(0xFF090D12)
internal val SeriesBlue = Color(0xFF00A8E8)
internal val SeriesCardBackground = Color(0xFF151B21)
internal val SeriesMuted = Color(0xFF9BA3AC)
