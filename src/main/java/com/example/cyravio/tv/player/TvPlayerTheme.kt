/*
 * Colors for the TV player: two oranges, white, gray, a 72% black panel and a 12% white border.
 */
package com.example.cyravio.tv.player

import androidx.compose.ui.graphics.Color

val TvPlayerOrange = Color(0xFFFF6A00)
val TvPlayerOrangeBright = Color(0xFFFF7A00)
val TvPlayerWhite = Color.White
val TvPlayerGray = Color(0xFFB5BDC7)
val TvPlayerPanel = Color.Black.copy(alpha = 0.72f)
val TvPlayerBorder = Color.White.copy(alpha = 0.12f)
