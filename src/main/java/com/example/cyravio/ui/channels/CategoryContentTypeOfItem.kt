/*
 * Turns an item-based content-type function into one taking a list index.
 */
package com.example.cyravio.ui.channels

/* ─── Chip categoria ──────────────────────────────────────── */
class CategoryContentTypeOfItem(private val contentType: (item: String) -> Any?, private val items: List<String>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // An out-of-range index throws.
        return contentType(items[index])
    }
}
