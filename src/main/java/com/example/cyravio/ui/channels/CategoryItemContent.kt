/*
 * Draws one category chip in a lazy list by index, marking it selected when its name equals the
 * shared categoryState and wiring a select action that writes that name back.
 */
package com.example.cyravio.ui.channels

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/* ─── Chip categoria ──────────────────────────────────────── */
class CategoryItemContent(
        private val items: List<String>,
        private val categoryState: MutableState<String>
) {
        @Composable
        operator fun invoke(
                scope: LazyItemScope,
                index: Int
        ) {
                val category = items[index]
                val isSelected = category == categoryState.value
                // Keyed on category, so recompositions reuse one action object.
                val onSelectAction = remember(category) {
                        CategorySelectAction(category, categoryState) }
                        CategoryChip(category, isSelected, onSelectAction)
        }
}
