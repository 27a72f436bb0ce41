package com.cyravio.core.domain.model

/**
 * A VOD movie. The track lists are filled only by get_vod_info and default to empty.
 */
data class Movie(
    val id: Int,
    val name: String,
    val posterUrl: String?,
    val backdropUrl: String?,
    val categoryId: String?,
    val categoryName: String?,
    val plot: String?,
    val genre: String?,
    val releaseDate: String?,
    val rating: String?,
    val duration: String?,
    val streamUrl: String?,
    val audioTracks: List<VodTrack> = emptyList(),
    val subtitleTracks: List<VodTrack> = emptyList()
)
