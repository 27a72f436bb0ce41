/*
 * Turns an (index, season) key function into an index-only one by looking up the season at each
 * index.
 */
package com.example.cyravio.tv.series

import com.cyravio.core.domain.model.SeriesSeason

private class SeasonItemKey(
    private val items: List<SeriesSeason>,
    private val key: (index: Int, item: SeriesSeason) -> Any
) : (Int) -> Any {
    override fun invoke(index: Int): Any =
        key(index, items[index])
}
