/*
 * Adds one series card per list entry to a lazy grid, forwarding each card's click with its
 * series.
 */
package com.example.cyravio.ui.series

import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.items
import com.cyravio.core.domain.model.Series

/** One card per series in the grid. */
internal fun LazyGridScope.seriesGridItems(
    seriesList: List<Series>,
    onSeriesClick: (Series) -> Unit,
) {
    items(seriesList) { series ->
        SeriesCardItem(series, onSeriesClick)
    }
}
