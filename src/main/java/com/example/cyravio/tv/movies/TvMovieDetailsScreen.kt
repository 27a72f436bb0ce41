/*
 * Lays out a column with a 245dp hero box (image, a dark scrim drawn on top of it, then text), the
 * Play row and optional audio and subtitle lines. Every optional movie field is shown only when it
 * is non-null and non-blank, so missing data leaves no empty gaps. The Play row owns the screen's
 * only FocusRequester and a local focused flag that drives its colors. The system back key calls
 * onBack, and OK on the Play row calls onPlay.
 */
package com.example.cyravio.tv.movies

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.cyravio.core.domain.model.Movie
import com.example.cyravio.tv.tvRemoteClickable
import kotlinx.coroutines.delay

/**
 * Movie details for TV: the header of the series details screen (backdrop under a dark gradient,
 * name, date, rating, genre, plot) and a Play button that takes the first focus, so OK plays.
 */
@Composable
fun TvMovieDetailsScreen(
    movie: Movie,
    onPlay: () -> Unit,
    onBack: () -> Unit
) {
    // Attached only to the Play row, so the delayed request below lands there.
    val playFocus = remember { FocusRequester() }
    // Set by the Play row's onFocusChanged; it switches the row between the pink and card fill and
    // the thick and thin border.
    var playFocused by remember { mutableStateOf(false) }

    BackHandler(onBack = onBack)
    // Runs once each time the screen enters composition. It waits 150 ms and then requests focus,
    // so the Play row must be attached by then.
    LaunchedEffect(Unit) { delay(150); playFocus.requestFocus() }

    Column(
        Modifier
            .fillMaxSize()
            .background(TvMoviesBackground)
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(245.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // The backdrop is preferred and the poster is the fallback; a blank URL counts as
            // missing. If both are missing, no image is drawn and only the background and scrim
            // remain.
            val image = movie.backdropUrl?.takeIf { it.isNotBlank() } ?: movie.posterUrl?.takeIf { it.isNotBlank() }
            if (image != null) {
                AsyncImage(
                    model = image,
                    contentDescription = movie.name,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
            }
            // Drawn after the image, so it covers it. It is darkest on the left, where the text
            // sits, and fades to transparent on the right.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(
                        Brush.horizontalGradient(
                            listOf(Color.Black.copy(alpha = 0.92f), Color.Black.copy(alpha = 0.45f), Color.Transparent)
                        )
                    )
            )
            // The 320dp end padding keeps the text in the darker left part of the scrim.
            Column(
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .padding(start = 38.dp, end = 320.dp)
            ) {
                Text(movie.name, color = Color.White, fontSize = 30.sp, fontWeight = FontWeight.Bold, maxLines = 2)
                // The category is shown under the title only when it is present and not blank.
                movie.categoryName?.takeIf { it.isNotBlank() }?.let {
                    Text(it, color = TvMoviesPink, fontSize = 15.sp)
                }
                Spacer(Modifier.height(8.dp))
                // Each meta item appears only if its field is non-blank, and spacedBy(14.dp)
                // spaces only the items actually shown; the rating gets a star prefix.
                Row(horizontalArrangement = Arrangement.spacedBy(14.dp), verticalAlignment = Alignment.Top) {
                    movie.releaseDate?.takeIf { it.isNotBlank() }?.let { Text(it, color = TvMoviesTextSecondary) }
                    movie.rating?.takeIf { it.isNotBlank() }?.let { Text("★ $it", color = Color(0xFFFFC107)) }
                    movie.duration?.takeIf { it.isNotBlank() }?.let { Text(it, color = TvMoviesTextSecondary) }
                    movie.genre?.takeIf { it.isNotBlank() }?.let { Text(it, color = TvMoviesTextSecondary, maxLines = 1) }
                }
                // The spacer sits inside let, so a missing plot leaves no extra gap.
                movie.plot?.takeIf { it.isNotBlank() }?.let {
                    Spacer(Modifier.height(10.dp))
                    Text(it, color = Color(0xFFD0D5DA), fontSize = 14.sp, maxLines = 4)
                }
            }
        }

        Spacer(Modifier.height(22.dp))

        // onFocusChanged stays ahead of tvRemoteClickable, which holds the focus target.
        Row(
            modifier = Modifier
                .padding(horizontal = 38.dp)
                .focusRequester(playFocus)
                .onFocusChanged { playFocused = it.isFocused }
                .clip(RoundedCornerShape(12.dp))
                .background(if (playFocused) TvMoviesPink else TvMoviesCard)
                .border(
                    width = if (playFocused) 3.dp else 1.dp,
                    color = if (playFocused) TvMoviesPinkBright else Color.White.copy(alpha = .1f),
                    shape = RoundedCornerShape(12.dp)
                )
                .tvRemoteClickable(onClick = onPlay)
                .padding(horizontal = 26.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The icon is decorative; the "PUSTI" label carries the meaning.
            Icon(Icons.Default.PlayArrow, contentDescription = null, tint = Color.White)
            Spacer(Modifier.width(8.dp))
            Text("PUSTI", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        }

        // Pairs each label with its track list, with audio listed before subtitles.
        val tracks = listOf("Audio" to movie.audioTracks, "Titlovi" to movie.subtitleTracks)
        // For each track the name is used, or the language when the name is null. A blank result
        // is dropped. Because ?: falls back only on null, a track with name "" and language "eng"
        // contributes nothing.
        tracks.forEach { (label, list) ->
            val names = list.mapNotNull { track -> (track.name ?: track.language)?.takeIf { it.isNotBlank() } }
            // A label with no usable track names produces neither a spacer nor a line.
            if (names.isNotEmpty()) {
                Spacer(Modifier.height(12.dp))
                // joinToString uses its default ", " separator, so names "Srpski" and "eng" give
                // "Audio: Srpski, eng".
                Text("$label: ${names.joinToString()}", modifier = Modifier.padding(horizontal = 38.dp), color = TvMoviesTextSecondary)
            }
        }
    }
}
