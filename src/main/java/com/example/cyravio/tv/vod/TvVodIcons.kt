/*
 * Six composables with no parameters, each drawing one filled Material icon tinted white; size and
 * placement come from whatever button hosts them.
 */
package com.example.cyravio.tv.vod

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Audiotrack
import androidx.compose.material.icons.filled.Forward10
import androidx.compose.material.icons.filled.Replay10
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material.icons.filled.SkipPrevious
import androidx.compose.material.icons.filled.Subtitles
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// Icons of the control bar in TvVodPlayerScreen. Each button shows its label under the icon, so the
// icons carry no description of their own.

@Composable
internal fun TvVodPreviousIcon() {
    // The white tint is fixed here, not taken from the theme, so it does not follow the
    // surrounding content colour.
    Icon(Icons.Default.SkipPrevious, contentDescription = null, tint = Color.White)
}

@Composable
internal fun TvVodSkipBackIcon() {
    // Replay10 and Forward10 carry the 10 in the glyph; the length of the jump is whatever the
    // button's handler does.
    Icon(Icons.Default.Replay10, contentDescription = null, tint = Color.White)
}

@Composable
internal fun TvVodSkipForwardIcon() {
    Icon(Icons.Default.Forward10, contentDescription = null, tint = Color.White)
}

@Composable
internal fun TvVodNextIcon() {
    Icon(Icons.Default.SkipNext, contentDescription = null, tint = Color.White)
}

@Composable
internal fun TvVodAudioIcon() {
    Icon(Icons.Default.Audiotrack, contentDescription = null, tint = Color.White)
}

@Composable
internal fun TvVodSubtitlesIcon() {
    Icon(Icons.Default.Subtitles, contentDescription = null, tint = Color.White)
}
