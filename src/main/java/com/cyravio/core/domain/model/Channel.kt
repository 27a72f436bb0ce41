package com.cyravio.core.domain.model

/**
 * One live channel, from an M3U playlist or an Xtream Codes server; categoryId is the group the
 * channel belongs to and categoryName its display name.
 */
data class Channel(
    val id: String,
    val name: String,
    val streamUrl: String,
    val logoUrl: String?,
    val categoryId: String?,
    val categoryName: String?,
    val epgChannelId: String?,
    val source: ChannelSource
)
