package com.example.cyravio.tv.login

import androidx.compose.ui.graphics.Color

internal val TvOrange = Color(0xFFFF6500)
internal val TvOrangeBright = Color(0xFFFF7800)
internal val TvBackgroundBlack = Color(0xFF050607)
/**
 * Values are ARGB; the 0xE6 alpha here and below is 230/255, about 90% opaque.
 */
internal val TvCardBlack = Color(0xE6080A0C)
internal val TvFieldBackground = Color(0xE60A0C0F)
internal val TvFieldBorder = Color(0xFF34383D)
internal val TvTextWhite = Color(0xFFF5F5F5)
internal val TvTextGray = Color(0xFF9B9B9B)
internal val TvGreen = Color(0xFF36D66B)
internal val TvRed = Color(0xFFFF5A5A)
