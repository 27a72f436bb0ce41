/*
 * Renders the chip for no category filter; it shows as selected whenever the shared selection id
 * is null.
 */
package com.example.cyravio.ui.movies

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class AllCategoryChipItem(
    private val viewModel: MoviesViewModel,
    private val selectedCategoryId: MutableState<String?>
) {
    @Composable
    fun LazyItemScope.Content() {
        val selected = selectedCategoryId.value == null
        // A click clears the shared id, which highlights this chip, and asks the view model to
        // load with a null category.
        MovieCategoryChip(
            text = "Svi",
            selected = selected,
            onClick = { selectedCategoryId.value = null; viewModel.loadCategory(null) }
        )
    }
}
