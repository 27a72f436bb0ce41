/*
 * Adds one category chip per list entry to a lazy list, all sharing the same view model and
 * selection state.
 */
package com.example.cyravio.ui.series

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import com.cyravio.core.domain.model.ChannelCategory

/** One chip per category in the category row. */
internal fun LazyListScope.categoryListItems(
    categories: List<ChannelCategory>,
    viewModel: SeriesViewModel,
    selectedCategoryId: MutableState<String?>,
) {
    // An empty list adds no items.
    items(categories) { category ->
        CategoryChipItem(category, viewModel, selectedCategoryId)
    }
}
