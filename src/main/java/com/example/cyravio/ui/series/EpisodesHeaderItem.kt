/*
 * Draws the heading above the episode list as a lazy list item: a bold white title with a 16dp gap
 * above it and an 8dp gap below, built from the season passed in at construction.
 */
package com.example.cyravio.ui.series

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * invoke is an extension on LazyItemScope, so it can only be called from inside an item block of a
 * lazy list.
 */
internal class EpisodesHeaderItem(private val selectedSeason: Int) {
    @Composable
    operator fun LazyItemScope.invoke() {
        Spacer(Modifier.height(16.dp))
        // A negative season number means no season is selected
        val title = if (selectedSeason >= 0) {
            "EPIZODE - SEZONA $selectedSeason"
        } else {
            "EPIZODE"
        }
        Text(
            text = title,
            style = MaterialTheme.typography.titleMedium,
            color = Color.White,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(horizontal = 14.dp)
        )
        Spacer(Modifier.height(8.dp))
    }
}
