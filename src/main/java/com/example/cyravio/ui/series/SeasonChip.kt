/*
 * Draws one selectable season chip. The caller decides which chip is selected and handles the tap,
 * and the colours come from the series theme values.
 */
package com.example.cyravio.ui.series

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.cyravio.core.domain.model.SeriesSeason

/**
 * One season of the season row. A blank season name falls back to the number, for example "S2".
 */
@Composable
internal fun SeasonChip(
    season: SeriesSeason,
    isSelected: Boolean,
    onClick: () -> Unit,
) {
    // Clip comes before clickable so the ripple keeps the same 10 dp rounding as the Surface
    // shape.
    Surface(
        modifier = Modifier
            .clip(RoundedCornerShape(10.dp))
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(10.dp),
        color = if (isSelected) SeriesBlue else SeriesCardBackground,
        border = BorderStroke(1.dp, if (isSelected) SeriesBlue else Color.White.copy(alpha = .12f)),
    ) {
        // A selected chip has white bold text on blue; the others have muted normal text on the
        // card colour with a faint white border.
        Text(
            text = season.name.ifBlank { "S${season.seasonNumber}" },
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 10.dp),
            color = if (isSelected) Color.White else SeriesMuted,
            fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
        )
    }
}
