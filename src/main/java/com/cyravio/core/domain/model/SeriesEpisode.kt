package com.cyravio.core.domain.model

data class SeriesEpisode(
    val id: Int,
    val seasonNumber: Int,
    val episodeNumber: Int,
    val title: String,
    val plot: String?,
    val imageUrl: String?,
    val duration: String?,
    val releaseDate: String?,
    val rating: String?,
    val containerExtension: String,
    val streamUrl: String,
    val audioTracks: List<VodTrack>,
    val subtitleTracks: List<VodTrack>
)
