/*
 * Wraps a series card and binds its click to the callback, passing that series.
 */
package com.example.cyravio.ui.series

import androidx.compose.runtime.Composable
import com.cyravio.core.domain.model.Series

@Composable
internal fun SeriesCardItem(
    series: Series,
    onSeriesClick: (Series) -> Unit,
) {
    SeriesCard(
        series = series,
        onClick = { onSeriesClick(series) },
    )
}
