package com.cyravio.core.domain.model

data class SeriesSeason(
    val seasonNumber: Int,
    val name: String,
    val episodeCount: Int,
    val cover: String? = null,
    val overview: String? = null,
    val airDate: String? = null
)
