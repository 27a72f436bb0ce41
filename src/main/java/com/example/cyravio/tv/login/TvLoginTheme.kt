/*
 * Holds the shared colour palette for the TV login screens as ARGB values. The card and field
 * backgrounds use alpha E6, so they are slightly translucent.
 */
package com.example.cyravio.tv.login

import androidx.compose.ui.graphics.Color

internal val tvOrange = Color(0xFFFF6500)
internal val tvOrangeBright = Color(0xFFFF7800)
internal val tvBackgroundBlack = Color(0xFF050607)
internal val tvCardBlack = Color(0xE6080A0C)
internal val tvFieldBackground = Color(0xE60A0C0F)
internal val tvFieldBorder = Color(0xFF34383D)
internal val tvTextWhite = Color(0xFFF5F5F5)
internal val tvTextGray = Color(0xFF9B9B9B)
internal val tvGreen = Color(0xFF36D66B)
internal val tvRed = Color(0xFFFF5A5A)
