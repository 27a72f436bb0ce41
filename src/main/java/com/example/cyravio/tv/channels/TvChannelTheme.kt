/*
 * Shared color palette for the TV channel screens. TvChannelBorder is white at 10% alpha, so it
 * shows as a faint outline on dark panels.
 */
package com.example.cyravio.tv.channels

import androidx.compose.ui.graphics.Color

val TvChannelBackground = Color(0xFF080B0F)
val TvChannelPanel = Color(0xFF10151B)
val TvChannelPanelLight = Color(0xFF171D24)
val TvChannelOrange = Color(0xFFFF6A00)
val TvChannelOrangeBright = Color(0xFFFF7A00)
val TvChannelWhite = Color.White
val TvChannelGray = Color(0xFFA5ADB7)
val TvChannelBorder = Color.White.copy(alpha = 0.10f)
