package com.example.cyravio.tv.vod

/**
 * Represents a selectable audio or subtitle track.
 *
 * @param label    Human-readable label shown to the user.
 * @param language Language of the track, if known.
 * @param selected Whether this track is currently active.
 */
internal data class TvTrackItem(
    val label: String,
    val language: String?,
    val selected: Boolean = false,
)
