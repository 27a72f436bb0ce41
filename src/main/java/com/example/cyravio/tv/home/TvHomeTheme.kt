/*
 * Opaque color constants for the TV home screen's background, cards, accent, text, buttons and
 * logout focus.
 */
package com.example.cyravio.tv.home

import androidx.compose.ui.graphics.Color

/**
 * Literals are ARGB, so the leading FF means full alpha.
 */
val tvHomeBackground = Color(0xFF080B0F)

val TvHomeCardTop = Color(0xFF171C22)

val TvHomeCardBottom = Color(0xFF090C10)

val tvHomeOrange = Color(0xFFFF6A00)

val tvHomeOrangeBright = Color(0xFFFF7A00)

val tvHomeTextWhite = Color.White

val tvHomeTextGray = Color(0xFFA5ADB7)

val tvHomeAccountBackground = Color(0xFF11161C)

val tvHomeButtonBackground = Color(0xFF191D22)

val tvHomeLogoutFocused = Color(0xFFB3261E)
