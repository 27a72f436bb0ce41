/*
 * Renders the category chip at a list index and highlights it when the shared selection holds that
 * category's id.
 */
package com.example.cyravio.ui.movies

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.cyravio.core.domain.model.ChannelCategory

internal class CategoryChipListItem(
    private val items: List<ChannelCategory>,
    private val viewModel: MoviesViewModel,
    private val selectedCategoryId: MutableState<String?>
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        // The index must be valid for items.
        val category = items[index]
        val name = category.name
        val selected = selectedCategoryId.value == category.id
        // A click stores this category's id in the shared state, which unhighlights every other
        // chip, and then asks the view model to load that category.
        MovieCategoryChip(
            text = name,
            selected = selected,
            onClick = { selectedCategoryId.value = category.id; viewModel.loadCategory(category.id) }
        )
    }
}
