/*
 * Shows a season's name in white with fixed padding, bold when focused and normal otherwise;
 * SeasonItemContent builds it on each render with the focus flag already decided and then calls
 * Content.
 */
package com.example.cyravio.tv.series

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.cyravio.core.domain.model.SeriesSeason

internal class SeasonTabText(
    private val season: SeriesSeason,
    private val focused: Boolean,
) {
    @Composable
    fun Content() {
        Text(
            text = season.name,
            modifier = Modifier.padding(horizontal = 18.dp, vertical = 9.dp),
            color = Color.White,
            fontWeight = if (focused) FontWeight.Bold else FontWeight.Normal,
        )
    }
}
