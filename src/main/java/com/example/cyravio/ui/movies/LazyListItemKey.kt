/*
 * Maps a list index to the key the given function computes for its item.
 */
package com.example.cyravio.ui.movies

internal class LazyListItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
