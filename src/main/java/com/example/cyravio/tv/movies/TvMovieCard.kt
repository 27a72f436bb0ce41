/*
 * Draws one movie as a TV card: a 225 dp rounded poster box above a title of up to two lines.
 * Focus reported on the outer column is stored in isFocused. That state drives the poster border
 * (3 dp pink when focused, 1 dp faint white otherwise) and the title weight, so both change
 * together. Remote clicks go through tvRemoteClickable to the caller's onClick. The poster shows a
 * Movie icon when there is no usable URL.
 */
package com.example.cyravio.tv.movies

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.example.cyravio.tv.tvRemoteClickable
import com.cyravio.core.domain.model.Movie

@Composable
fun TvMovieCard(
    movie: Movie,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Kept across recompositions by remember and written only by the focus callback below, so
    // focused styling appears only after focus is reported.
    var isFocused by remember { mutableStateOf(false) }

    // Focus is observed on the whole column rather than on the poster, so one flag styles both the
    // border and the title.
    Column(
        modifier = modifier
            .onFocusChanged { isFocused = it.isFocused }
            .tvRemoteClickable(
                onClick = onClick
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // ── Poster ─────────────────────────────────────────────
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(225.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(TvMoviesCard)
                .border(
                    width = if (isFocused) 3.dp else 1.dp,
                    color = if (isFocused) TvMoviesPinkBright else Color.White.copy(alpha = .1f),
                    shape = RoundedCornerShape(12.dp)
                ),
            contentAlignment = Alignment.Center
        ) {
            // isNullOrBlank treats null, empty and whitespace-only URLs alike, so all of them show
            // the placeholder icon instead of starting a load.
            if (!movie.posterUrl.isNullOrBlank()) {
                // The image repeats the box's size and 12 dp clip so it keeps the rounded corners.
                // Crop fills the 225 dp height and trims any overflow instead of letterboxing.
                AsyncImage(
                    model = movie.posterUrl,
                    contentDescription = movie.name,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(225.dp)
                        .clip(RoundedCornerShape(12.dp)),
                    contentScale = ContentScale.Crop
                )
            } else {
                // Decorative only, so it has no description, since the title below names the
                // movie.
                Icon(
                    imageVector = Icons.Default.Movie,
                    contentDescription = null,
                    modifier = Modifier.padding(42.dp),
                    tint = TvMoviesPink
                )
            }
        }

        Spacer(modifier = Modifier.height(7.dp))

        // Limited to two lines with an ellipsis so long names cannot stretch the card.
        Text(
            text = movie.name,
            color = Color.White,
            fontSize = 14.sp,
            fontWeight = if (isFocused) FontWeight.Bold else FontWeight.Medium,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2
        )
    }
}
