package com.example.cyravio.ui.series

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * "Sve" chip — clears the category filter and loads without a category.
 */
@Composable
internal fun AllCategoryChipItem(
    viewModel: SeriesViewModel,
    selectedCategoryId: MutableState<String?>,
) {
    // Null means no category filter, so this chip is highlighted exactly when no category chip is.
    val selected = selectedCategoryId.value == null

    SeriesCategoryChip(
        text = "Sve",
        selected = selected,
        onClick = {
            selectedCategoryId.value = null
            viewModel.loadCategory(null)
        },
    )
}
