/*
 * Renders one series as a poster tile with its name and an optional category line beneath, styled
 * by whether it has focus. The caller decides focus and passes it in as a flag, and the card keeps
 * no state and handles no input. Focus thickens the poster border from 1 dp to 3 dp, turns it
 * orange and bolds the title.
 */
package com.example.cyravio.tv.series

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.cyravio.core.domain.model.Series

@Composable
fun TvSeriesCard(
    series: Series,
    focused: Boolean,
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The 0.68 aspect ratio makes the poster about 1.47 times taller than it is wide, so a 200
        // dp wide card gets a poster about 294 dp tall whatever the image size.
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(0.68f),
            color = TvSeriesCardBackground,
            shape = RoundedCornerShape(12.dp),
            border = BorderStroke(
                width = if (focused) 3.dp else 1.dp,
                color = if (focused) TvSeriesOrange else Color(0xFF262D35),
            ),
        ) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center,
            ) {
                // A null, empty or whitespace-only URL skips the image request and shows the text
                // placeholder instead.
                if (!series.posterUrl.isNullOrBlank()) {
                    // Crop fills the whole tile and trims poster edges that don't match the 0.68
                    // ratio, and the series name serves as the accessibility description.
                    AsyncImage(
                        model = series.posterUrl,
                        contentDescription = series.name,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop,
                    )
                } else {
                    Text(
                        text = "TV",
                        color = TvSeriesMuted,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }
        }

        Spacer(modifier = Modifier.height(7.dp))

        // The title may wrap to two lines, and its bold weight under focus marks the focused card
        // apart from the border change.
        Text(
            text = series.name,
            color = Color.White,
            fontSize = 14.sp,
            fontWeight = if (focused) FontWeight.Bold else FontWeight.Medium,
            maxLines = 2,
        )

        // A null or blank category leaves out the line entirely instead of an empty row, so cards
        // without one end shorter.
        series.categoryName
            ?.takeIf { it.isNotBlank() }
            ?.let { category ->
                Text(
                    text = category,
                    color = TvSeriesMuted,
                    fontSize = 11.sp,
                    maxLines = 1,
                )
            }
    }
}
