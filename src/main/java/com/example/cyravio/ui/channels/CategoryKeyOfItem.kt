/*
 * Adapts an item-based key function to an index-based one over the given category list.
 */
package com.example.cyravio.ui.channels

/* ─── Chip categoria ──────────────────────────────────────── */
class CategoryKeyOfItem(private val key: (item: String) -> Any, private val items: List<String>) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
