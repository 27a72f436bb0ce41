package com.example.cyravio.tv.home

import androidx.compose.ui.graphics.Color

/**
 * The FF alpha byte in each hex value makes every color fully opaque.
 */
val TvHomeBackground = Color(0xFF080B0F)

val TvHomeCardTop = Color(0xFF171C22)

val TvHomeCardBottom = Color(0xFF090C10)

val TvHomeOrange = Color(0xFFFF6A00)

val TvHomeOrangeBright = Color(0xFFFF7A00)

val TvHomeTextWhite = Color.White

val TvHomeTextGray = Color(0xFFA5ADB7)

val TvHomeAccountBackground = Color(0xFF11161C)

val TvHomeButtonBackground = Color(0xFF191D22)

val TvHomeLogoutFocused = Color(0xFFB3261E)
