/*
 * Renders a filter chip for one category that, on click, stores the category id in the shared
 * selection state and loads that category.
 */
package com.example.cyravio.ui.series

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.cyravio.core.domain.model.ChannelCategory

/** Filter by one category. */
@Composable
internal fun CategoryChipItem(
    category: ChannelCategory,
    viewModel: SeriesViewModel,
    selectedCategoryId: MutableState<String?>,
) {
    // Highlighted only while the shared state holds this category's id.
    SeriesCategoryChip(
        text = category.name,
        selected = selectedCategoryId.value == category.id,
        onClick = {
            selectedCategoryId.value = category.id
            viewModel.loadCategory(category.id)
        },
    )
}
