/*
 * Fetches Xtream Codes VOD data (categories, stream lists and single-movie details) and maps the
 * JSON replies into domain ChannelCategory and Movie objects. Each public suspend call switches to
 * the IO dispatcher, builds an API URL with the shared XtreamHttpClient, runs the request, then
 * decodes the body. Categories and stream lists decode into typed DTOs, while movie info is read
 * field by field from a loose JsonObject. Movie info also gathers audio and subtitle tracks, first
 * from fixed keys and then by walking the whole payload for keys that look like track keys, and
 * drops duplicates at the end.
 */
package com.cyravio.core.data.remote

import com.cyravio.core.domain.model.ChannelCategory
import com.cyravio.core.domain.model.Movie
import com.cyravio.core.domain.model.PlaylistSource
import com.cyravio.core.domain.model.VodTrack
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * Every call goes through this one client for both URL building and request execution.
 */
class XtreamVodClient(
    private val http: XtreamHttpClient = XtreamHttpClient()
) {

    /**
     * categoryId has no default, so an entry without category_id fails decoding of the whole list,
     * which getMovieCategories reports as its own exception.
     */
    @Serializable
    private data class XtreamCategoryDto(
        @SerialName("category_id")   val categoryId: String,
        @SerialName("category_name") val categoryName: String? = null
    )

    /**
     * streamId is the only field without a default; backdrop_path is expected as a JSON array of
     * strings.
     */
    @Serializable
    internal data class XtreamMovieDto(
        @SerialName("stream_id")            val streamId: Int,
        val name: String? = null,
        @SerialName("stream_icon")          val streamIcon: String? = null,
        @SerialName("backdrop_path")        val backdropPath: List<String>? = null,
        @SerialName("category_id")          val categoryId: String? = null,
        val plot: String? = null,
        val genre: String? = null,
        @SerialName("releasedate")          val releaseDate: String? = null,
        val rating: String? = null,
        @SerialName("rating_5based")        val rating5Based: String? = null,
        @SerialName("episode_run_time")     val episodeRunTime: String? = null,
        @SerialName("container_extension")  val containerExtension: String? = null
    )

    // ── Categories ────────────────────────────────────────────────────────────

    suspend fun getMovieCategories(config: PlaylistSource.XtreamCodes): List<ChannelCategory> =
        withContext(Dispatchers.IO) {
            val response = http.execute(http.buildApiUrl(config, "get_vod_categories"))
            try {
                XtreamJsonUtils.json.decodeFromString<List<XtreamCategoryDto>>(response).map { dto ->
                    val name = dto.categoryName?.trim()?.ifEmpty { null } ?: "Ostalo"
                    ChannelCategory(id = dto.categoryId, name = name)
                }
            } catch (e: Exception) {
                // Any decode failure is replaced by this message, and the original exception is
                // not attached.
                throw XtreamCodesException("Nije moguće učitati filmske kategorije.")
            }
        }

    // ── VOD Streams ───────────────────────────────────────────────────────────

    suspend fun getMovies(
        config: PlaylistSource.XtreamCodes,
        categoryId: String? = null
    ): List<Movie> = withContext(Dispatchers.IO) {
        // A null or blank categoryId sends no category_id parameter, so the server's full stream
        // list is requested.
        val params = if (!categoryId.isNullOrBlank()) mapOf("category_id" to categoryId) else emptyMap()
        val response = http.execute(http.buildApiUrl(config, "get_vod_streams", params))
        // Only decoding is wrapped; errors thrown by http.execute reach the caller unchanged.
        val items = try {
            XtreamJsonUtils.json.decodeFromString<List<XtreamMovieDto>>(response)
        } catch (e: Exception) {
            throw XtreamCodesException("Nije moguće učitati filmove.")
        }
        // The stream list carries only a category id, so categoryName stays null. rating prefers
        // "rating" over "rating_5based", and the backdrop is the first list entry after trimming.
        items.map { dto ->
            Movie(
                id = dto.streamId,
                name = dto.name?.trim()?.ifEmpty { null } ?: "Nepoznat film",
                posterUrl = dto.streamIcon?.trim()?.ifEmpty { null },
                backdropUrl = dto.backdropPath?.firstOrNull()?.trim()?.ifEmpty { null },
                categoryId = dto.categoryId,
                categoryName = null,
                plot = dto.plot,
                genre = dto.genre,
                releaseDate = dto.releaseDate,
                rating = dto.rating ?: dto.rating5Based,
                duration = dto.episodeRunTime,
                streamUrl = http.buildMovieStreamUrl(config, dto.streamId, dto.containerExtension)
            )
        }
    }

    // ── VOD Info ──────────────────────────────────────────────────────────────

    suspend fun getMovieInfo(config: PlaylistSource.XtreamCodes, movieId: Int): Movie =
        withContext(Dispatchers.IO) {
            val response = http.execute(
                http.buildApiUrl(config, "get_vod_info", mapOf("vod_id" to movieId.toString()))
            )
            val payload = XtreamJsonUtils.parseObject(response, "Neispravan odgovor za film.")
            // Either section may be absent; every lookup on a missing section yields null and
            // falls through to its default.
            val info = payload["info"] as? JsonObject
            val movieData = payload["movie_data"] as? JsonObject

            // If movie_data lacks a readable stream_id, the requested movieId is used for both the
            // id and the stream URL.
            val streamId = XtreamJsonUtils.readInt(movieData?.get("stream_id")) ?: movieId
            val name = XtreamJsonUtils.readString(movieData?.get("name"))
                ?: XtreamJsonUtils.readString(info?.get("name"))
                ?: "Nepoznat film"
            // The extension is cleaned before use, for example " .mkv " becomes "mkv", and blank
            // or missing becomes "mp4". getMovies, by contrast, passes container_extension through
            // untouched.
            val extension = XtreamJsonUtils.readString(movieData?.get("container_extension"))
                ?.trim()?.trimStart('.')?.ifEmpty { null } ?: "mp4"

            Movie(
                id = streamId,
                name = name.trim(),
                posterUrl = XtreamJsonUtils.readString(info?.get("movie_image"))?.trim()?.ifEmpty { null },
                backdropUrl = XtreamJsonUtils.readBackdrop(info?.get("backdrop_path")),
                categoryId = XtreamJsonUtils.readString(movieData?.get("category_id")),
                categoryName = null,
                plot = XtreamJsonUtils.readString(info?.get("plot")),
                genre = XtreamJsonUtils.readString(info?.get("genre")),
                releaseDate = XtreamJsonUtils.readString(info?.get("releasedate"))
                    ?: XtreamJsonUtils.readString(info?.get("release_date")),
                rating = XtreamJsonUtils.readString(info?.get("rating")),
                duration = XtreamJsonUtils.readString(info?.get("duration")),
                streamUrl = http.buildMovieStreamUrl(config, streamId, extension),
                audioTracks = extractTracksFromObject(payload, subtitle = false),
                subtitleTracks = extractTracksFromObject(payload, subtitle = true)
            )
        }

    // ── Track extraction ──────────────────────────────────────────────────────

    private fun extractTracksFromObject(root: JsonObject, subtitle: Boolean): List<VodTrack> {
        val tracks = mutableListOf<VodTrack>()
        val keys = if (subtitle) listOf(
            "subtitle", "subtitles", "subtitle_tracks", "subtitleTracks",
            "sub_track", "sub_tracks", "subtitle_languages", "sub_languages", "subtitles_data"
        ) else listOf(
            "audio", "audios", "audio_tracks", "audioTracks",
            "audio_languages", "audioLanguages", "audio_data"
        )
        // Fixed keys are read first, so their tracks come first; the full walk below visits many
        // of the same keys again, and distinctTracks removes the repeats.
        keys.forEach { key -> root[key]?.let { collectTrackElement(it, subtitle, tracks) } }
        walkJsonForTracks(root, subtitle, tracks)
        return distinctTracks(tracks)
    }

    private fun walkJsonForTracks(element: JsonElement, subtitle: Boolean, result: MutableList<VodTrack>) {
        when (element) {
            is JsonObject -> element.forEach { (key, value) ->
                val normalized = key.lowercase().replace("_", "").replace("-", "")
                if (subtitle) {
                    // "sub" must match exactly, so a key such as "subcategory" is not treated as
                    // subtitles.
                    if (normalized.contains("subtitle") || normalized == "sub" || normalized.contains("subtrack"))
                        collectTrackElement(value, true, result)
                } else {
                    // Keys such as "audio_duration" are skipped even though they contain "audio".
                    if (normalized.contains("audio") && !normalized.contains("duration"))
                        collectTrackElement(value, false, result)
                }
                // Recursion happens whether or not the key matched, so nested containers under
                // matched keys are scanned again and may add further tracks.
                if (value is JsonObject || value is JsonArray) walkJsonForTracks(value, subtitle, result)
            }
            is JsonArray -> element.forEach { walkJsonForTracks(it, subtitle, result) }
            else -> Unit
        }
    }

    /**
     * Arrays are flattened, objects yield at most one main track plus extra URL tracks, and
     * primitives yield one track.
     */
    private fun collectTrackElement(element: JsonElement, subtitle: Boolean, result: MutableList<VodTrack>) {
        when (element) {
            is JsonArray -> element.forEach { collectTrackElement(it, subtitle, result) }
            is JsonObject -> {
                // Each list gives alternative key spellings for the same field.
                val url = XtreamJsonUtils.firstString(element, listOf("url", "subtitle_url", "subtitleUrl", "src", "source", "file", "path", "href"))
                val language = XtreamJsonUtils.firstString(element, listOf("language", "lang", "language_code", "languageCode", "iso", "locale", "lang_code"))
                val name = XtreamJsonUtils.firstString(element, listOf("name", "title", "label", "display_name", "displayName"))
                // An object with none of url, language or name adds no main track but can still
                // add URL tracks below.
                if (url != null || language != null || name != null)
                    result.add(VodTrack(language, name, url, subtitle))
                // A field holding another http(s) URL also becomes its own track, with the field
                // key as both language and name.
                element.forEach { (key, value) ->
                    if (value is JsonPrimitive) {
                        val text = XtreamJsonUtils.readString(value)?.trim()
                        if (!text.isNullOrBlank() && text != url && looksLikeUrl(text))
                            result.add(VodTrack(key, key, text, subtitle))
                    }
                }
            }
            is JsonPrimitive -> {
                val text = XtreamJsonUtils.readString(element)?.trim()
                if (!text.isNullOrBlank()) {
                    // A URL string becomes a url-only track, and any other text, for example
                    // "English", becomes both name and language.
                    if (looksLikeUrl(text)) result.add(VodTrack(name = null, url = text, language = null, isSubtitle = subtitle))
                    else result.add(VodTrack(name = text, url = null, language = text, isSubtitle = subtitle))
                }
            }
        }
    }

    /**
     * Tracks with language, name and url all blank are dropped. Duplicates are matched on all four
     * fields including isSubtitle, and the first occurrence is kept, so fixed-key results win over
     * walk results.
     */
    private fun distinctTracks(tracks: List<VodTrack>): List<VodTrack> =
        tracks
            .filter { !it.language.isNullOrBlank() || !it.name.isNullOrBlank() || !it.url.isNullOrBlank() }
            .distinctBy { "${it.language}|${it.name}|${it.url}|${it.isSubtitle}" }

    private fun looksLikeUrl(value: String): Boolean =
        value.startsWith("http://", ignoreCase = true) || value.startsWith("https://", ignoreCase = true)
}
