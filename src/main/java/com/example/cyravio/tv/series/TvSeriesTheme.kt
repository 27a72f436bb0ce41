/*
 * Shared colours for the TV series screens, written as ARGB hex literals with fully opaque alpha.
 */
package com.example.cyravio.tv.series

import androidx.compose.ui.graphics.Color

val TvSeriesBackground = Color(0xFF090D12)

val TvSeriesCardBackground = Color(0xFF151B21)

val TvSeriesOrange = Color(0xFFFF7A00)

val TvSeriesMuted = Color(0xFF9BA3AC)

val TvSeriesBorder = Color(0xFF30363D)

val TvSeriesFocusedBackground = Color(0xFF2B2118)

val TvSeriesMutedLight = Color(0xFFC2C8CE)
