/*
 * Draws one season tab of a lazy row: a rounded surface whose fill, border colour and border width
 * switch on focus, holding the season name through SeasonTabText.
 */
package com.example.cyravio.tv.series

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.unit.dp
import com.cyravio.core.domain.model.SeriesSeason

private class SeasonItemContent(
    private val items: List<SeriesSeason>,
    private val focusArea: MutableIntState,
    private val selectedSeason: MutableIntState
) {
    @Composable
    fun Content(scope: LazyItemScope, index: Int) {
        val season = items[index]
        // Unlike episodes, the season is matched by seasonNumber, because selectedSeason stores a
        // season number rather than a list index.
        val focused = focusArea.intValue == 0 &&
                selectedSeason.intValue == season.seasonNumber

        // Elevations are zero, so only the colours and a 2 dp versus 1 dp border mark focus.
        Surface(
            shape = RoundedCornerShape(18.dp),
            color = if (focused) TvSeriesFocusedBackground else TvSeriesCardBackground,
            border = BorderStroke(
                width = if (focused) 2.dp else 1.dp,
                color = if (focused) TvSeriesOrange else TvSeriesBorder,
            ),
            tonalElevation = 0.dp,
            shadowElevation = 0.dp,
        ) {
            SeasonTabText(
                season = season,
                focused = focused,
            ).Content()
        }
    }
}
