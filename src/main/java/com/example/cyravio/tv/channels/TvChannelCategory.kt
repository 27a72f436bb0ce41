/*
 * Pairs a display name with an optional, nullable id.
 */
package com.example.cyravio.tv.channels

data class TvChannelCategory(
    val id: String?,
    val name: String
)
