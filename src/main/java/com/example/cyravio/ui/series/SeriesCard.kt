/*
 * Draws one series tile for the grid: a 2:3 poster box, the name and an optional category line
 * below it. The tile fills its grid cell's width, and its height follows from that width through
 * the poster ratio. A tap anywhere on it calls onClick.
 */
package com.example.cyravio.ui.series

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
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
import com.cyravio.core.domain.model.Series

/**
 * Poster, name and category of one series in the grid; the whole card is the click target.
 */
@Composable
internal fun SeriesCard(
    series: Series,
    onClick: () -> Unit,
) {
    // fillMaxWidth makes the card as wide as its grid cell. Clip comes before clickable so the
    // ripple is bounded by the rounded corners.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .clickable(onClick = onClick),
    ) {
        // Posters are taller than wide (2:3); without a URL a "TV" placeholder shows instead.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(2f / 3f)
                .clip(RoundedCornerShape(12.dp))
                .background(SeriesCardBackground),
            contentAlignment = Alignment.Center,
        ) {
            // isNullOrBlank covers both a missing URL and an empty or whitespace one, so neither
            // starts an image load.
            if (!series.posterUrl.isNullOrBlank()) {
                // Crop fills the whole 2:3 box, trimming the edges of posters with a different
                // ratio instead of leaving empty bands.
                AsyncImage(
                    model = series.posterUrl,
                    contentDescription = series.name,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                )
            } else {
                Text("TV", color = SeriesMuted, fontWeight = FontWeight.Bold)
            }
        }

        // A fixed gap separates the poster from the text.
        Spacer(modifier = Modifier.height(6.dp))

        // The name takes at most two lines and ends in an ellipsis, so long titles do not stretch
        // the card without limit.
        Text(
            text = series.name,
            color = Color.White,
            fontSize = 13.sp,
            fontWeight = FontWeight.Medium,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
        // The category line is left out when the category is null or blank, so such a card is one
        // line shorter.
        series.categoryName?.takeIf { it.isNotBlank() }?.let {
            Text(text = it, color = SeriesMuted, fontSize = 11.sp, maxLines = 1)
        }
    }
}
