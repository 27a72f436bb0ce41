/*
 * Draws the season picker as a lazy list item: a bold heading, then either a muted notice when the
 * series has no seasons or a horizontally scrolling row with one chip per season. A chip click
 * only reports that season's number through the callback. The highlight follows selectedSeason, so
 * the caller must rebuild this item with the new value for the highlight to move.
 */
package com.example.cyravio.ui.series

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.cyravio.core.domain.model.SeriesInfo

internal class SeasonSelectorItem(
    private val info: SeriesInfo,
    private val selectedSeason: Int,
    private val onSeasonSelected: (Int) -> Unit
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        Spacer(Modifier.height(16.dp))
        Text(
            text = "SEZONE",
            style = MaterialTheme.typography.titleMedium,
            color = Color.White,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(horizontal = 14.dp)
        )
        Spacer(Modifier.height(8.dp))
        // An empty season list shows the notice in place of an empty row, so the heading is never
        // left standing alone.
        if (info.seasons.isEmpty()) {
            Text(
                text = "Nema dostupnih sezona.",
                color = SeriesMuted,
                modifier = Modifier.padding(horizontal = 14.dp)
            )
        } else {
            LazyRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                contentPadding = PaddingValues(horizontal = 14.dp)
            ) {
                // Season numbers serve as item keys, so chips keep their identity when the list
                // changes; two seasons with the same number would give duplicate keys, which
                // LazyRow rejects at runtime.
                items(info.seasons, key = { it.seasonNumber }) { season ->
                    SeasonChip(
                        season = season,
                        isSelected = selectedSeason == season.seasonNumber,
                        onClick = { onSeasonSelected(season.seasonNumber) }
                    )
                }
            }
        }
    }
}
