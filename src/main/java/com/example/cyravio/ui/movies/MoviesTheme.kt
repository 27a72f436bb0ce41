/*
 * Colours of the phone movie screens: page background, pink accent, card fill and secondary text.
 */
package com.example.cyravio.ui.movies

import androidx.compose.ui.graphics.Color

internal val MoviesBackground = Color(0xFF090D12)
internal val MoviesPink = Color(0xFFE02BA5)
internal val MoviesCard = Color(0xFF151922)
internal val MoviesTextSecondary = Color(0xFF9BA3AC)
