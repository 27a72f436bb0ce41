/*
 * Fetches live-TV categories and channels from an Xtream Codes server and maps the JSON replies
 * into domain models. Each call switches to the IO dispatcher, builds an API URL through the
 * shared http client, runs it, and decodes the body with XtreamJsonUtils.json into the private
 * DTOs below. Decoding failures are rethrown as XtreamCodesException with a fixed message. Errors
 * from http.execute are thrown before the try blocks, so they pass through unchanged.
 */
package com.cyravio.core.data.remote

import com.cyravio.core.domain.model.Channel
import com.cyravio.core.domain.model.ChannelCategory
import com.cyravio.core.domain.model.ChannelSource
import com.cyravio.core.domain.model.PlaylistSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer

/**
 * Provider/API layer za live TV.
 */
class XtreamLiveClient(
    internal val http: XtreamHttpClient = XtreamHttpClient(),
) {
    /**
     * A missing, blank or whitespace-only category name falls back to a fixed label, so every
     * category has a non-empty name.
     */
    suspend fun getCategories(config: PlaylistSource.XtreamCodes): List<ChannelCategory> = withContext(Dispatchers.IO) {
        val body = http.execute(http.buildApiUrl(config, "get_live_categories"))
        try {
            val dtos = XtreamJsonUtils.json.decodeFromString(ListSerializer(XtreamCategoryDto.serializer()), body)
            dtos.map {
                ChannelCategory(
                    id = it.categoryId,
                    name = it.categoryName?.trim().orEmpty().ifEmpty { "Ostalo" }
                )
            }
        } catch (_: Exception) {
            // The catch also covers the mapping step. The cause is dropped, and callers see only
            // this message.
            throw XtreamCodesException("Nije moguće učitati Live TV kategorije.")
        }
    }

    suspend fun getChannels(
        config: PlaylistSource.XtreamCodes,
        categoryId: String? = null,
    ): List<Channel> = withContext(Dispatchers.IO) {
        // The category_id parameter is added only for a non-blank id. For null, "" or "  ", the
        // request goes out with no category filter.
        val params = buildMap {
            if (!categoryId.isNullOrBlank()) {
                put("category_id", categoryId)
            }
        }
        val body = http.execute(http.buildApiUrl(config, "get_live_streams", params))
        val dtos = try {
            XtreamJsonUtils.json.decodeFromString(ListSerializer(XtreamStreamDto.serializer()), body)
        } catch (_: Exception) {
            throw XtreamCodesException("Nije moguće učitati Xtream kanale.")
        }

        // categoryId holds the category id, not its name. A blank icon becomes null.
        dtos.map { dto ->
            Channel(
                id = dto.streamId.toString(),
                name = dto.name?.trim().orEmpty().ifEmpty { "Nepoznat kanal" },
                streamUrl = http.buildLiveStreamUrl(config, dto.streamId),
                logoUrl = dto.streamIcon?.trim().takeIf { !it.isNullOrEmpty() },
                categoryId = dto.categoryId,
                categoryName = null,
                epgChannelId = dto.epgChannelId,
                source = ChannelSource.XTREAM_CODES,
            )
        }
    }

    @Serializable
    private data class XtreamCategoryDto(
        @kotlinx.serialization.SerialName("category_id")
        val categoryId: String,
        @kotlinx.serialization.SerialName("category_name")
        val categoryName: String? = null,
    )

    /**
     * stream_id is a required Int. A single entry that lacks it or has a non-integer value fails
     * the whole list decode in getChannels.
     */
    @Serializable
    internal data class XtreamStreamDto(
        @kotlinx.serialization.SerialName("stream_id")
        val streamId: Int,
        val name: String? = null,
        @kotlinx.serialization.SerialName("stream_icon")
        val streamIcon: String? = null,
        @kotlinx.serialization.SerialName("category_id")
        val categoryId: String? = null,
        @kotlinx.serialization.SerialName("epg_channel_id")
        val epgChannelId: String? = null,
    )
}
