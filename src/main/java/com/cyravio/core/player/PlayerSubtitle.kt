/*
 * Holds a subtitle track's url, with language and name optional and defaulting to null.
 */
package com.cyravio.core.player

data class PlayerSubtitle(
    val url: String,
    val language: String? = null,
    val name: String? = null
)
