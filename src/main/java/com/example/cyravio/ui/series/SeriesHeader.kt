/*
 * Draws the top block of the series details: a 220 dp image area and below it a text column built
 * from the Series fields. It takes only the Series value and keeps no state, so it can be drawn
 * before any details have loaded. Each optional field is checked for null and blank on its own,
 * and a missing one adds neither a Text nor a gap.
 */
package com.example.cyravio.ui.series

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
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.cyravio.core.domain.model.Series

/**
 * Top of the series details: backdrop (or poster) fading into the page, then name, category, date,
 * rating, genre and plot. Blank fields are left out.
 */
@Composable
internal fun SeriesHeader(series: Series) {
    Column(modifier = Modifier.fillMaxWidth()) {
        // The fixed 220 dp height keeps the text below in the same place whether or not an image
        // loads.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(220.dp)
        ) {
            // The backdrop is used first. A null or blank backdrop falls back to the poster, and
            // when both are missing image is null.
            val image = series.backdropUrl?.takeIf { it.isNotBlank() } ?: series.posterUrl?.takeIf { it.isNotBlank() }
            // With no image the box keeps its height and shows only the gradient over the page
            // colour.
            if (image != null) {
                AsyncImage(
                    model = image,
                    contentDescription = series.name,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
            }
            // Drawn after the image so it lies on top, fading from transparent at the top to the
            // page background at the bottom edge, where the text column begins.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Brush.verticalGradient(listOf(Color.Transparent, SeriesBackground)))
            )
        }

        // The side padding matches the 14 dp used by the season and episode rows.
        Column(modifier = Modifier.padding(horizontal = 14.dp)) {
            Text(series.name, color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Bold)
            // The category line is shown only when it is non-null and not blank, in the accent
            // blue.
            series.categoryName?.takeIf { it.isNotBlank() }?.let {
                Text(it, color = SeriesBlue, fontSize = 14.sp)
            }
            Spacer(Modifier.height(6.dp))
            // spacedBy puts gaps only between the items present, so a missing date, rating or
            // genre leaves no empty slot.
            Row(horizontalArrangement = Arrangement.spacedBy(14.dp)) {
                series.releaseDate?.takeIf { it.isNotBlank() }?.let { Text(it, color = SeriesMuted) }
                // The rating is shown as it is, behind a star, for example "★ 7.5".
                series.rating?.takeIf { it.isNotBlank() }?.let { Text("★ $it", color = Color(0xFFFFC107)) }
                series.genre?.takeIf { it.isNotBlank() }?.let { Text(it, color = SeriesMuted, maxLines = 1) }
            }
            // The spacer sits inside let, so the 10 dp gap appears only when there is a plot.
            series.plot?.takeIf { it.isNotBlank() }?.let {
                Spacer(Modifier.height(10.dp))
                Text(it, color = Color(0xFFD0D5DA), fontSize = 14.sp)
            }
        }
    }
}
