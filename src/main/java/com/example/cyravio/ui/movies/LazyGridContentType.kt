/*
 * Maps a grid index to the content type the given function assigns its item.
 */
package com.example.cyravio.ui.movies

internal class LazyGridContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
