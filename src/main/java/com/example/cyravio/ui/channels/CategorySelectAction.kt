/*
 * Click callback that writes its category name into the shared selection state, so readers of that
 * state recompose.
 */
package com.example.cyravio.ui.channels

import androidx.compose.runtime.MutableState

/* ─── Chip categoria ──────────────────────────────────────── */
class CategorySelectAction(
        private val item: String,
        private val categoryState: MutableState<String>
) : () -> Unit {
        override fun invoke() {
                categoryState.value = item
        }
}
