/*
 * Collects audio or subtitle track descriptions from a loosely structured JSON response into
 * VodTrack values. extractTracksFromObject first reads a fixed list of known keys. It then walks
 * the whole tree for any key whose normalized name mentions subtitles or audio, so the same data
 * is often collected twice. distinctTracks removes those repeats along with entries that have no
 * language, name or url. collectTrackElement turns arrays, objects and bare strings into tracks,
 * treating http(s) strings as addresses and other strings as language labels.
 */
package com.cyravio.core.data.remote

import com.cyravio.core.domain.model.VodTrack
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

object XtreamTrackParser {
    fun extractTracksFromObject(root: JsonObject, subtitle: Boolean): List<VodTrack> {
        val result = mutableListOf<VodTrack>()
        // The subtitle flag picks the key set and is copied into every track's isSubtitle.
        val keys = if (subtitle) {
            listOf("subtitle", "subtitles", "subtitle_tracks", "subtitleTracks", "sub_track", "sub_tracks", "subtitle_languages", "sub_languages", "subtitles_data")
        } else {
            listOf("audio", "audios", "audio_tracks", "audioTracks", "audio_languages", "audioLanguages", "audio_data")
        }
        for (key in keys) {
            root[key]?.let { collectTrackElement(it, subtitle, result) }
        }
        // The walk starts from the root again, so most known keys match here too; the resulting
        // duplicates are removed by distinctTracks.
        walkJsonForTracks(root, subtitle, result)
        return distinctTracks(result)
    }

    /**
     * Non-object roots, such as a top-level array, give an empty list.
     */
    fun extractTracksFromElement(root: JsonElement, subtitle: Boolean): List<VodTrack> {
        val result = mutableListOf<VodTrack>()
        if (root is JsonObject) {
            result.addAll(extractTracksFromObject(root, subtitle))
        }
        return distinctTracks(result)
    }

    private fun walkJsonForTracks(element: JsonElement, subtitle: Boolean, result: MutableList<VodTrack>) {
        when (element) {
            is JsonObject -> {
                for ((key, value) in element) {
                    // Key compared without case, underscores or dashes
                    val normalizedKey = key.lowercase().replace("_", "").replace("-", "")
                    // For example, "Sub-Tracks" normalizes to "subtracks" and matches for
                    // subtitles, while "audioDuration" becomes "audioduration" and is excluded for
                    // audio.
                    val keyMatches = if (subtitle) {
                        normalizedKey.contains("subtitle") || normalizedKey == "sub" || normalizedKey.contains("subtrack")
                    } else {
                        normalizedKey.contains("audio") && !normalizedKey.contains("duration")
                    }
                    if (keyMatches) {
                        collectTrackElement(value, subtitle, result)
                    }
                    // Recursion also runs under matched keys, so a nested object is both collected
                    // and searched.
                    if (value is JsonObject || value is JsonArray) {
                        walkJsonForTracks(value, subtitle, result)
                    }
                }
            }
            is JsonArray -> element.forEach { walkJsonForTracks(it, subtitle, result) }
            else -> Unit
        }
    }

    private fun collectTrackElement(element: JsonElement, subtitle: Boolean, result: MutableList<VodTrack>) {
        when (element) {
            is JsonArray -> element.forEach { collectTrackElement(it, subtitle, result) }
            is JsonObject -> {
                // Each field takes the first non-blank value in key order.
                val url = XtreamJsonUtils.firstString(element, listOf("url", "subtitle_url", "subtitleUrl", "src", "source", "file", "path", "href"))
                val language = XtreamJsonUtils.firstString(element, listOf("language", "lang", "language_code", "languageCode", "iso", "locale", "lang_code"))
                val name = XtreamJsonUtils.firstString(element, listOf("name", "title", "label", "display_name", "displayName"))
                // The object becomes a track if any one of the three fields is present.
                if (!url.isNullOrBlank() || !language.isNullOrBlank() || !name.isNullOrBlank()) {
                    result.add(
                        VodTrack(
                            language = language,
                            name = name,
                            url = url,
                            isSubtitle = subtitle
                        )
                    )
                }
                // Every other http(s) string in the object becomes its own track labelled by its
                // key, e.g. {"en": an https address} gives language and name "en".
                for ((key, value) in element) {
                    if (value is JsonPrimitive) {
                        val primitive = XtreamJsonUtils.readString(value)
                        // The address already taken as the object's url makes no second track.
                        if (!primitive.isNullOrBlank() && primitive != url && looksLikeUrl(primitive)) {
                            result.add(
                                VodTrack(
                                    language = key,
                                    name = key,
                                    url = primitive,
                                    isSubtitle = subtitle
                                )
                            )
                        }
                    }
                }
            }
            is JsonPrimitive -> {
                // A bare string is an address if it starts with http(s); otherwise it is used as
                // both language and name, e.g. "English".
                val raw = XtreamJsonUtils.readString(element)?.trim() ?: return
                if (raw.isBlank()) return
                if (looksLikeUrl(raw)) {
                    result.add(VodTrack(language = null, name = null, url = raw, isSubtitle = subtitle))
                } else {
                    result.add(VodTrack(language = raw, name = raw, url = null, isSubtitle = subtitle))
                }
            }
            else -> Unit
        }
    }

    private fun XtreamJsonUtils.firstString(objectValue: JsonObject, keys: List<String>): String? {
        for (key in keys) {
            val value = readString(objectValue[key])?.trim()
            if (!value.isNullOrEmpty()) return value
        }
        return null
    }

    /**
     * The filter drops tracks with no content, and distinctBy keeps the first of each
     * language|name|url|kind combination, so tracks from the known keys come before those found by
     * the walk.
     */
    private fun distinctTracks(tracks: List<VodTrack>): List<VodTrack> {
        return tracks
            .filter { !it.language.isNullOrBlank() || !it.name.isNullOrBlank() || !it.url.isNullOrBlank() }
            .distinctBy { "${it.language}|${it.name}|${it.url}|${it.isSubtitle}" }
    }

    /**
     * The prefix check ignores case; relative paths and other schemes do not count as addresses.
     */
    private fun looksLikeUrl(value: String): Boolean {
        return value.startsWith("http://", ignoreCase = true) || value.startsWith("https://", ignoreCase = true)
    }
}
