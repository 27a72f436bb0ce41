/*
 * Renders one movie tile: a 2:3 poster box that falls back to a placeholder icon, with the title
 * below it. The card reports a tap only through onClick, so the caller that builds the lambda
 * decides which movie the tap is for.
 */
package com.example.cyravio.ui.movies

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.cyravio.core.domain.model.Movie

/**
 * Poster and title of one movie in the grid; the whole card is the click target.
 */
@Composable
internal fun MovieCard(
    movie: Movie,
    onClick: () -> Unit
) {
    // fillMaxWidth lets the grid cell set the width, and the poster height follows from it; clip
    // before clickable keeps the press ripple inside the rounded corners.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .clickable(onClick = onClick)
    ) {
        // Posters are taller than wide (2:3); without a URL the placeholder icon shows instead.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(2f / 3f)
                .clip(RoundedCornerShape(12.dp))
                .background(MoviesCard),
            contentAlignment = Alignment.Center
        ) {
            // A blank string counts as no URL, as null does, so the placeholder icon shows for
            // both.
            if (!movie.posterUrl.isNullOrBlank()) {
                // Crop fills the whole 2:3 box and trims the edges of posters with another shape;
                // the movie name serves as the image description.
                AsyncImage(
                    model = movie.posterUrl,
                    contentDescription = movie.name,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
            } else {
                Icon(
                    imageVector = Icons.Default.Movie,
                    contentDescription = null,
                    modifier = Modifier.padding(28.dp),
                    tint = MoviesPink
                )
            }
        }

        Spacer(modifier = Modifier.height(6.dp))

        // Up to two lines, then an ellipsis, so a long title cannot stretch its card beyond two
        // lines of text.
        Text(
            text = movie.name,
            color = Color.White,
            fontSize = 13.sp,
            fontWeight = FontWeight.Medium,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis
        )
    }
}
