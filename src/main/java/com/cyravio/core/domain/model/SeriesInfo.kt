package com.cyravio.core.domain.model

/**
 * Episodes are keyed by season number.
 */
data class SeriesInfo(
    val seasons: List<SeriesSeason>,
    val episodes: Map<Int, List<SeriesEpisode>>
)
