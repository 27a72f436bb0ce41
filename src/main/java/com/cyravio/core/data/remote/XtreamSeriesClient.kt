/*
 * Fetches series data from an Xtream Codes server and turns its loosely shaped JSON into domain
 * models. Every public call runs on the IO dispatcher, builds an API URL through the shared HTTP
 * client, executes it and parses the body. Lookups try several alternative keys and fall back to
 * defaults, and entries that lack an id or name are dropped instead of failing the whole result.
 * Series info assembles seasons and per-season episodes, and each episode gets a stream URL and
 * audio and subtitle tracks.
 */
package com.cyravio.core.data.remote

import com.cyravio.core.domain.model.ChannelCategory
import com.cyravio.core.domain.model.PlaylistSource
import com.cyravio.core.domain.model.Series
import com.cyravio.core.domain.model.SeriesEpisode
import com.cyravio.core.domain.model.SeriesInfo
import com.cyravio.core.domain.model.SeriesSeason
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

/**
 * The HTTP client builds the API and stream URLs and runs the requests; a new instance is created
 * when none is passed.
 */
class XtreamSeriesClient(
    private val http: XtreamHttpClient = XtreamHttpClient()
) {
    /**
     * The category id has no default, so if any element lacks it, decoding of the whole list fails
     * and the caller gets an XtreamCodesException.
     */
    @Serializable
    private data class XtreamCategoryDto(
        @SerialName("category_id") val categoryId: String,
        @SerialName("category_name") val categoryName: String? = null
    )

    suspend fun getSeriesCategories(
        config: PlaylistSource.XtreamCodes
    ): List<ChannelCategory> = withContext(Dispatchers.IO) {
        /**
         * This request sits outside the try, so errors from the request itself propagate
         * unchanged; only decoding and mapping errors are rewrapped.
         */
        val body = http.execute(http.buildApiUrl(config, "get_series_categories"))
        try {
            XtreamJsonUtils.json.decodeFromString<List<XtreamCategoryDto>>(body).map {
                // The name is trimmed, and a null or blank name becomes the fixed fallback label.
                ChannelCategory(
                    id = it.categoryId,
                    name = it.categoryName?.trim()?.ifEmpty { null } ?: "Ostalo"
                )
            }
        } catch (e: Exception) {
            throw XtreamCodesException("Nije moguće učitati serijske kategorije.")
        }
    }

    suspend fun getSeries(
        config: PlaylistSource.XtreamCodes,
        categoryId: String? = null
    ): List<Series> = withContext(Dispatchers.IO) {
        // A null or whitespace-only categoryId sends no category_id parameter, so the server's
        // unfiltered list is requested.
        val params = if (!categoryId.isNullOrBlank()) {
            mapOf("category_id" to categoryId)
        } else {
            emptyMap()
        }
        val body = http.execute(http.buildApiUrl(config, "get_series", params))
        val root = try {
            XtreamJsonUtils.json.parseToJsonElement(body)
        } catch (e: Exception) {
            throw XtreamCodesException("Xtream server je vratio neispravan odgovor za serije.")
        }

        // Accepts either a bare array or an object wrapping the array under "data"; any other
        // shape yields an empty list rather than an error.
        val items = when (root) {
            is JsonArray -> root
            is JsonObject -> root["data"] as? JsonArray ?: JsonArray(emptyList())
            else -> JsonArray(emptyList())
        }

        // Elements are skipped when they are not objects, have no id under either key, or have a
        // blank name.
        items.mapNotNull { element ->
            val o = element as? JsonObject ?: return@mapNotNull null
            val id = XtreamJsonUtils.readInt(o["series_id"])
                ?: XtreamJsonUtils.readInt(o["id"])
                ?: return@mapNotNull null
            val name = XtreamJsonUtils.readString(o["name"])?.trim()?.ifEmpty { null }
                ?: return@mapNotNull null
            // Arguments are positional, so their order must match the Series constructor. For
            // release date and rating, the first key is preferred and the second is read only when
            // the first gives null.
            Series(
                id,
                name,
                XtreamJsonUtils.readString(o["cover"]),
                XtreamJsonUtils.readBackdrop(o["backdrop_path"]),
                XtreamJsonUtils.readString(o["category_id"]),
                null,
                XtreamJsonUtils.readString(o["plot"]),
                XtreamJsonUtils.readString(o["genre"]),
                XtreamJsonUtils.readString(o["releaseDate"])
                    ?: XtreamJsonUtils.readString(o["releasedate"]),
                XtreamJsonUtils.readString(o["rating"])
                    ?: XtreamJsonUtils.readString(o["rating_5based"])
            )
        }
    }

    suspend fun getSeriesInfo(
        config: PlaylistSource.XtreamCodes,
        seriesId: Int
    ): SeriesInfo = withContext(Dispatchers.IO) {
        val body = http.execute(
            http.buildApiUrl(config, "get_series_info", mapOf("series_id" to seriesId.toString()))
        )
        val root = XtreamJsonUtils.parseObject(body, "Neispravan odgovor za seriju.")
        val seasons = mutableListOf<SeriesSeason>()
        (root["seasons"] as? JsonArray)?.forEach { el ->
            val o = el as? JsonObject ?: return@forEach
            // A season without a number under either key is skipped entirely.
            val sn = XtreamJsonUtils.readInt(o["season_number"])
                ?: XtreamJsonUtils.readInt(o["season"])
                ?: return@forEach
            val name = XtreamJsonUtils.readString(o["name"])?.trim()?.ifEmpty { null }
                ?: "Sezona $sn"
            seasons += SeriesSeason(
                seasonNumber = sn,
                name = name,
                episodeCount = XtreamJsonUtils.readInt(o["episode_count"]) ?: 0,
                cover = XtreamJsonUtils.readString(o["cover"]),
                overview = XtreamJsonUtils.readString(o["overview"]),
                airDate = XtreamJsonUtils.readString(o["air_date"])
            )
        }
        // Keyed by season number taken from the JSON object keys. The map preserves the server's
        // key order, not numeric order.
        val episodes = mutableMapOf<Int, List<SeriesEpisode>>()
        root["episodes"]?.let { epEl ->
            val epRoot = epEl as? JsonObject ?: return@let
            for ((seasonKey, episodesArr) in epRoot) {
                // Non-numeric season keys and non-array values are skipped. An episode's own
                // "season" field may differ from the key it is stored under.
                val sn = seasonKey.toIntOrNull() ?: continue
                val list = (episodesArr as? JsonArray)?.mapNotNull { mapEpisode(it, sn, config) } ?: continue
                // Episodes missing a number get 0 from mapEpisode, so they sort before episode 1.
                episodes[sn] = list.sortedBy { it.episodeNumber }
            }
        }
        // Without a season list, derive the seasons from the episode keys.
        if (seasons.isEmpty() && episodes.isNotEmpty()) {
            // For example, episode keys "2" and "1" with 3 and 5 episodes give seasons 1 and 2
            // with counts 5 and 3.
            episodes.keys.sorted().forEach { sn ->
                seasons += SeriesSeason(
                    seasonNumber = sn,
                    name = "Sezona $sn",
                    episodeCount = episodes[sn]?.size ?: 0
                )
            }
        }
        // Seasons are sorted here whichever path built them.
        SeriesInfo(
            seasons = seasons.sortedBy { it.seasonNumber },
            episodes = episodes
        )
    }

    private fun mapEpisode(
        element: JsonElement,
        seasonNumberFallback: Int,
        config: PlaylistSource.XtreamCodes
    ): SeriesEpisode? {
        val o = element as? JsonObject ?: return null
        // Returning null drops the episode through mapNotNull in the caller.
        val id = XtreamJsonUtils.readInt(o["id"]) ?: return null
        // For example, with no title and neither number key, the episode number is 0 and the
        // default title is built from that 0.
        val epNum = XtreamJsonUtils.readInt(o["episode_num"])
            ?: XtreamJsonUtils.readInt(o["episode"])
            ?: 0
        val season = XtreamJsonUtils.readInt(o["season"]) ?: seasonNumberFallback
        val title = XtreamJsonUtils.readString(o["title"])?.trim()?.ifEmpty { null }
            ?: "Epizoda $epNum"
        val info = o["info"] as? JsonObject
        // For example, " .mkv " becomes "mkv"; a missing or blank value becomes "mp4". The cleaned
        // value is used both for the URL and for the model.
        val containerExt = XtreamJsonUtils.readString(o["container_extension"])
            ?.trim()
            ?.trimStart('.')
            ?.ifEmpty { null }
            ?: "mp4"
        // The same element is scanned twice, once for the audio tracks and once for the subtitle tracks.
        val audioTracks = XtreamTrackParser.extractTracksFromElement(element, subtitle = false)
        val subtitleTracks = XtreamTrackParser.extractTracksFromElement(element, subtitle = true)
        val streamUrl = http.buildSeriesEpisodeUrl(config, id, containerExt)
        // Each optional field reads the top-level key first and uses the nested info object only
        // when that gives null. Release date tries three keys in order.
        return SeriesEpisode(
            id = id,
            seasonNumber = season,
            episodeNumber = epNum,
            title = title,
            plot = XtreamJsonUtils.readString(o["plot"])
                ?: XtreamJsonUtils.readString(info?.get("plot")),
            imageUrl = XtreamJsonUtils.readString(o["image"])
                ?: XtreamJsonUtils.readString(info?.get("movie_image")),
            duration = XtreamJsonUtils.readString(o["duration"])
                ?: XtreamJsonUtils.readString(info?.get("duration")),
            releaseDate = XtreamJsonUtils.readString(o["release_date"])
                ?: XtreamJsonUtils.readString(o["releasedate"])
                ?: XtreamJsonUtils.readString(info?.get("releasedate")),
            rating = XtreamJsonUtils.readString(o["rating"])
                ?: XtreamJsonUtils.readString(info?.get("rating")),
            containerExtension = containerExt,
            streamUrl = streamUrl,
            audioTracks = audioTracks,
            subtitleTracks = subtitleTracks
        )
    }
}
