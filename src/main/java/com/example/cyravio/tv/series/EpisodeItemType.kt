package com.example.cyravio.tv.series

import com.cyravio.core.domain.model.SeriesEpisode

private class EpisodeItemType(
    private val items: List<SeriesEpisode>
) : (Int) -> Any? {
    /**
     * Always null, but an out-of-range index still throws from the lookup.
     */
    override fun invoke(index: Int): Any? {
        // The item is only looked up; episodes share a single content type.
        items[index]
        return null
    }
}
