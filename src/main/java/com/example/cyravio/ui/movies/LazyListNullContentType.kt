/*
 * Content-type function that returns null for any item it receives.
 */
package com.example.cyravio.ui.movies

internal object LazyListNullContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
