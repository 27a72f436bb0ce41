/*
 * Keeps the player's video display mode and subtitle style in a private SharedPreferences file.
 * Each setting is a property whose getter supplies a default when nothing is stored and whose
 * setter writes at once with apply. The two fractional subtitle values are clamped only when
 * written, so getters return whatever is stored.
 */
package com.example.cyravio.data.preferences

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color

class PlayerPreferences(
    context: Context
) {
    private val preferences: SharedPreferences = context.getSharedPreferences(
        "iptv_player_preferences",
        Context.MODE_PRIVATE
    )

    var videoDisplayMode: String
        get() = preferences.getString(KEY_VIDEO_MODE, "FIT") ?: "FIT"
        set(value) {
            preferences.edit().putString(KEY_VIDEO_MODE, value).apply()
        }

    var subtitleTextSize: Float
        get() = preferences.getFloat(KEY_SUBTITLE_SIZE, 0.0533f)
        set(value) {
            // Clamped to 0.025..0.1; for example, setting 0.2 stores 0.1.
            preferences.edit().putFloat(KEY_SUBTITLE_SIZE, value.coerceIn(0.025f, 0.1f)).apply()
        }

    var subtitleForeground: Int
        get() = preferences.getInt(KEY_SUBTITLE_FOREGROUND, Color.WHITE)
        set(value) {
            preferences.edit().putInt(KEY_SUBTITLE_FOREGROUND, value).apply()
        }

    var subtitleBackground: Int
        get() = preferences.getInt(KEY_SUBTITLE_BACKGROUND, Color.argb(160, 0, 0, 0))
        set(value) {
            preferences.edit().putInt(KEY_SUBTITLE_BACKGROUND, value).apply()
        }

    var subtitleBottomPadding: Float
        get() = preferences.getFloat(KEY_SUBTITLE_BOTTOM, 0.08f)
        set(value) {
            // Clamped to 0.02..0.25; for example, setting 0.01 stores 0.02.
            preferences.edit().putFloat(KEY_SUBTITLE_BOTTOM, value.coerceIn(0.02f, 0.25f)).apply()
        }

    /**
     * Empty or whitespace-only text reads back as null. The setter trims the same way, and
     * putString with null removes the key, so a blank value clears the saved language.
     */
    var subtitleLanguage: String?
        get() = preferences
            .getString(KEY_SUBTITLE_LANGUAGE, null)
            ?.trim()
            ?.takeIf { it.isNotEmpty() }
        set(value) {
            preferences.edit()
                .putString(
                    KEY_SUBTITLE_LANGUAGE,
                    value?.trim()?.takeIf { it.isNotEmpty() }
                )
                .apply()
        }

    companion object {
        private const val KEY_SUBTITLE_LANGUAGE = "subtitle_language"
        private const val KEY_VIDEO_MODE = "video_display_mode"
        private const val KEY_SUBTITLE_SIZE = "subtitle_text_size"
        private const val KEY_SUBTITLE_FOREGROUND = "subtitle_foreground"
        private const val KEY_SUBTITLE_BACKGROUND = "subtitle_background"
        private const val KEY_SUBTITLE_BOTTOM = "subtitle_bottom_padding"
    }
}
