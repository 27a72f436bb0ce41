/*
 * Shared colors for the TV movie screens; TvMovieCard uses the pinks and TvMoviesCard.
 */
package com.example.cyravio.tv.movies

import androidx.compose.ui.graphics.Color

val TvMoviesBackground   = Color(0xFF090D12)
val TvMoviesPink         = Color(0xFFE02BA5)
val TvMoviesPinkBright   = Color(0xFFF02CB0)
val TvMoviesTextSecondary = Color(0xFF9BA3AC)
val TvMoviesCard         = Color(0xFF151922)
