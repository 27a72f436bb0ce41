package com.example.cyravio.tv.series

import com.cyravio.core.domain.model.SeriesSeason

private class SeasonItemType(
    private val items: List<SeriesSeason>,
) : (Int) -> Any? {
    /**
     * Always null, but an out-of-range index still throws from the lookup.
     */
    override fun invoke(index: Int): Any? {
        // The item is only looked up; seasons share a single content type.
        items[index]
        return null
    }
}
