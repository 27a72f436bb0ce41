/*
 * Content-type function that gives every category the same null type.
 */
package com.example.cyravio.ui.channels

/* ─── Chip categoria ──────────────────────────────────────── */
object CategoryNullContentType : (String) -> Any? {
    override fun invoke(item: String): Any? {
        return null
    }
}
