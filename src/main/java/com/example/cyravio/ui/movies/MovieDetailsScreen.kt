/*
 * Lays out one movie's detail page as a single scrolling column: an image header with a fade and a
 * back button, then text blocks built from whichever Movie fields are present. Each optional field
 * is checked for null and blank before it draws, together with the spacer in front of it, so a
 * missing field leaves no gap. Track lists go through TrackLine, which picks a display name for
 * each track. Playing and leaving go to the caller through onPlay and onBack.
 */
package com.example.cyravio.ui.movies

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.cyravio.core.domain.model.Movie
import com.cyravio.core.domain.model.VodTrack

/**
 * Movie details for phone: backdrop (or poster), name, category and the details the movie holds,
 * a Play button and back. Blank fields are left out.
 */
@Composable
fun MovieDetailsScreen(
    movie: Movie,
    onPlay: () -> Unit,
    onBack: () -> Unit
) {
    // System back does the same as the back arrow in the header.
    BackHandler(onBack = onBack)

    // The whole page, header included, scrolls as one column, so the image scrolls away with the
    // text.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MoviesBackground)
            .verticalScroll(rememberScrollState())
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(240.dp)
        ) {
            // Backdrop first, then poster, each used only when non-blank. Example: backdropUrl ""
            // with a poster URL set gives the poster; if both are null or blank the value is null
            // and the header shows only the gradient over the page colour.
            val image = movie.backdropUrl?.takeIf { it.isNotBlank() } ?: movie.posterUrl?.takeIf { it.isNotBlank() }
            if (image != null) {
                AsyncImage(
                    model = image,
                    contentDescription = movie.name,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
            }
            // The gradient fades the image into the page below it.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Brush.verticalGradient(listOf(Color.Transparent, MoviesBackground)))
            )
            // Drawn last in the Box, so it sits above the image and the gradient.
            IconButton(onClick = onBack, modifier = Modifier.padding(4.dp)) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Nazad", tint = Color.White)
            }
        }

        Column(modifier = Modifier.padding(horizontal = 16.dp)) {
            Text(movie.name, color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Bold)

            movie.categoryName?.takeIf { it.isNotBlank() }?.let {
                Spacer(Modifier.height(4.dp))
                Text(it, color = MoviesPink, fontSize = 14.sp)
            }

            Spacer(Modifier.height(8.dp))
            // spacedBy puts space only between children that draw, so a skipped field leaves no
            // empty slot.
            Row(horizontalArrangement = Arrangement.spacedBy(14.dp)) {
                movie.releaseDate?.takeIf { it.isNotBlank() }?.let { Text(it, color = MoviesTextSecondary) }
                // The rating string is shown as stored, after a star.
                movie.rating?.takeIf { it.isNotBlank() }?.let { Text("★ $it", color = Color(0xFFFFC107)) }
                movie.duration?.takeIf { it.isNotBlank() }?.let { Text(it, color = MoviesTextSecondary) }
            }
            movie.genre?.takeIf { it.isNotBlank() }?.let {
                Spacer(Modifier.height(4.dp))
                Text(it, color = MoviesTextSecondary)
            }

            Spacer(Modifier.height(16.dp))
            // Only the container colour is overridden; the icon and the text take the button's
            // default content colour.
            Button(
                onClick = onPlay,
                colors = ButtonDefaults.buttonColors(containerColor = MoviesPink)
            ) {
                Icon(Icons.Default.PlayArrow, contentDescription = null)
                Spacer(Modifier.width(6.dp))
                Text("PUSTI", fontWeight = FontWeight.Bold)
            }

            movie.plot?.takeIf { it.isNotBlank() }?.let {
                Spacer(Modifier.height(16.dp))
                Text(it, color = Color(0xFFD0D5DA), fontSize = 14.sp)
            }

            TrackLine("Audio", movie.audioTracks)
            TrackLine("Titlovi", movie.subtitleTracks)
            Spacer(Modifier.height(24.dp))
        }
    }
}

/**
 * One line naming a movie's tracks, for example "Audio: English, Deutsch"; nothing when there are
 * none.
 */
@Composable
private fun TrackLine(label: String, tracks: List<VodTrack>) {
    // name is preferred over language, and a track whose chosen value is null or blank is dropped.
    // Example: name null with language "Deutsch" gives "Deutsch".
    val names = tracks.mapNotNull { track -> (track.name ?: track.language)?.takeIf { it.isNotBlank() } }
    // Returning before the Spacer means an empty list adds no space either.
    if (names.isEmpty()) return
    Spacer(Modifier.height(10.dp))
    // joinToString's default separator is a comma followed by a space.
    Text("$label: ${names.joinToString()}", color = MoviesTextSecondary, fontSize = 13.sp)
}
