/*
 * Wraps the SeriesHeader composable as a lazy list item, passing through the series given at
 * construction.
 */
package com.example.cyravio.ui.series

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.cyravio.core.domain.model.Series

internal class SeriesHeaderItem(private val series: Series) {
    @Composable
    operator fun LazyItemScope.invoke() {
        SeriesHeader(series = series)
    }
}
