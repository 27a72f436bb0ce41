/*
 * Parses loosely formed JSON bodies from an Xtream-style server and reads typed values out of them
 * without failing on odd shapes. parseElement trims stray text around the outermost brackets and
 * tries a lenient parse. If that fails, it runs a fixed set of regex repairs and parses once more.
 * It throws XtreamCodesException only when the second parse also fails. parseObject and readArray
 * build on parseElement, and every read* helper goes through readString, so blank values and a
 * literal "null" become Kotlin null everywhere.
 */
package com.cyravio.core.data.remote

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

object XtreamJsonUtils {
    /**
     * Shared by every parse here; unknown or missing fields are tolerated instead of failing
     * decoding, and isLenient relaxes the quoting rules.
     */
    val json: Json = Json {
        ignoreUnknownKeys = true
        isLenient = true
        explicitNulls = false
    }

    fun parseElement(body: String, errorMessage: String): JsonElement {
        val cleaned = cleanJsonBody(body)
        return try {
            json.parseToJsonElement(cleaned)
        } catch (e: Exception) {
            // Repairs run only after a failed parse, so a body that is already valid is never
            // rewritten by the regexes.
            val repaired = repairBrokenJson(cleaned)
            try {
                json.parseToJsonElement(repaired)
            } catch (again: Exception) {
                // The caller's message and the parser's message are joined; trim removes the
                // trailing space when the parser gives no message.
                throw XtreamCodesException("$errorMessage ${again.message.orEmpty()}".trim())
            }
        }
    }

    fun parseObject(body: String, errorMessage: String): JsonObject {
        return parseElement(body, errorMessage) as? JsonObject
            ?: throw XtreamCodesException(errorMessage)
    }

    fun readArray(body: String, errorMessage: String): JsonArray {
        return when (val element = parseElement(body, errorMessage)) {
            is JsonArray -> element
            is JsonObject -> {
                // The first key in this order that holds an array wins, e.g.
                // {"data":{},"streams":[…]} returns the streams array because data is not an
                // array; an object with none of them gives an empty array, not an error.
                val keys = listOf("data", "results", "items", "streams", "movies", "series", "channels", "live", "vod")
                keys.firstNotNullOfOrNull { key -> element[key] as? JsonArray }
                    ?: JsonArray(emptyList())
            }
            else -> JsonArray(emptyList())
        }
    }

    fun readString(element: JsonElement?): String? {
        return when (element) {
            null, JsonNull -> null
            is JsonPrimitive -> element.content.trim().takeIf { it.isNotEmpty() && !it.equals("null", ignoreCase = true) }
            else -> null
        }
    }

    fun readInt(element: JsonElement?): Int? = readString(element)?.toIntOrNull()

    fun readLong(element: JsonElement?): Long? = readString(element)?.toLongOrNull()

    /**
     * A decimal comma is accepted, so "7,5" reads as 7.5.
     */
    fun readDouble(element: JsonElement?): Double? = readString(element)?.replace(",", ".")?.toDoubleOrNull()

    fun readBoolean(element: JsonElement?): Boolean? {
        // The value is lowercased before matching, so "YES" gives true; any other text, such as
        // "2", gives null rather than false.
        val value = readString(element)?.lowercase() ?: return null
        return when (value) {
            "1", "true", "yes" -> true
            "0", "false", "no" -> false
            else -> null
        }
    }

    /**
     * Handles a real array, a string holding an encoded array, or a plain string, returning the
     * first non-blank entry.
     */
    fun readBackdrop(element: JsonElement?): String? {
        return when (element) {
            null, JsonNull -> null
            is JsonArray -> element.firstNotNullOfOrNull { readString(it)?.takeIf { value -> value.isNotBlank() } }
            is JsonPrimitive -> {
                val raw = readString(element) ?: return null
                // If the bracketed string fails to parse or has no usable entry, the raw string
                // itself is returned.
                if (raw.startsWith("[") && raw.endsWith("]")) {
                    try {
                        val parsed = json.parseToJsonElement(raw)
                        if (parsed is JsonArray) {
                            parsed.firstNotNullOfOrNull { readString(it)?.takeIf { value -> value.isNotBlank() } }
                                ?.let { return it }
                        }
                    } catch (_: Exception) {
                    }
                }
                raw
            }
            else -> null
        }
    }

    /**
     * Keys are tried in order, and blank values fall through to the next key.
     */
    fun firstString(objectValue: JsonObject?, keys: List<String>): String? {
        objectValue ?: return null
        for (key in keys) {
            val value = readString(objectValue[key])
            if (!value.isNullOrBlank()) return value
        }
        return null
    }

    private fun cleanJsonBody(body: String): String {
        var cleaned = body.trim()
        cleaned = cleaned.removePrefix("\uFEFF").trim()
        // Text before the earliest bracket is dropped, e.g. "Warning: x {"a":1}" becomes
        // "{"a":1}".
        val jsonStart = listOf(
            cleaned.indexOf('['),
            cleaned.indexOf('{')
        ).filter { it >= 0 }.minOrNull() ?: -1
        if (jsonStart > 0) {
            cleaned = cleaned.substring(jsonStart)
        }
        // Text after the last closing bracket is cut the same way; a body with no brackets is only
        // trimmed.
        val lastBracket = maxOf(cleaned.lastIndexOf(']'), cleaned.lastIndexOf('}'))
        if (lastBracket >= 0 && lastBracket < cleaned.lastIndex) {
            cleaned = cleaned.substring(0, lastBracket + 1)
        }
        return cleaned.trim()
    }

    private fun repairBrokenJson(body: String): String {
        var repaired = body
        // Removes a stray ")" between a closing quote and a comma, e.g. "abc"), becomes "abc",.
        repaired = repaired.replace(Regex("""("\s*)\)(\s*,)"""), "$1$2")
        // Removes a ")" after a closing brace or bracket.
        repaired = repaired.replace(Regex("""([}\]])\s*\)(\s*,?)"""), "$1$2")
        repaired = repaired.replace(Regex(""",\s*,"""), ",")
        // Trailing commas before a closer are removed after double commas collapse, so ",,}" ends
        // as "}".
        repaired = repaired.replace(Regex(""",\s*([}\]])"""), "$1")
        // The lookarounds reject a neighbouring letter, digit, underscore or quote, so NULLABLE
        // and "NULL" inside a string stay as they are.
        repaired = repaired.replace(Regex("""(?<!["A-Za-z0-9_])NULL(?!["A-Za-z0-9_])"""), "null")
        repaired = repaired.replace(Regex("""(?<!["A-Za-z0-9_])TRUE(?!["A-Za-z0-9_])"""), "true")
        repaired = repaired.replace(Regex("""(?<!["A-Za-z0-9_])FALSE(?!["A-Za-z0-9_])"""), "false")
        // Restores a missing opening quote on known field names after a comma, e.g. , name":
        // becomes ,"name":; already-quoted keys do not match.
        repaired = repaired.replace(
            Regex(""",\s*(rating_5based|rating|added|category_id|container_extension|custom_sid|direct_source|num|stream_id|series_id|name|title|stream_icon|movie_image|cover|poster|plot|description|overview|genre|release_date|releasedate|episode_run_time|duration|backdrop_path|epg_channel_id|epg_id|tvg_id)"\s*:"""),
            ",\"$1\":"
        )
        return repaired
    }
}
