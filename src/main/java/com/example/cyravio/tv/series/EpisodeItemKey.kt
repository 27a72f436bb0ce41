/*
 * Turns an (index, episode) key function into an index-only one by looking up the episode at each
 * index.
 */
package com.example.cyravio.tv.series

import com.cyravio.core.domain.model.SeriesEpisode

private class EpisodeItemKey(
    private val items: List<SeriesEpisode>,
    private val key: (index: Int, item: SeriesEpisode) -> Any
) : (Int) -> Any {
    override fun invoke(index: Int): Any =
        key(index, items[index])
}
