/*
 * Draws the episode at a lazy-list index as a TvEpisodeCard, passing it whether that card is
 * currently focused.
 */
package com.example.cyravio.tv.series

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import com.cyravio.core.domain.model.SeriesEpisode

private class EpisodeItemContent(
    private val items: List<SeriesEpisode>,
    private val focusArea: MutableIntState,
    private val selectedEpisode: MutableIntState
) {
    @Composable
    fun Content(scope: LazyItemScope, index: Int) {
        val episode = items[index]
        // Focus needs both at once: area 1 (the episode list) active and selectedEpisode holding
        // this list index.
        val focused = focusArea.intValue == 1 && selectedEpisode.intValue == index

        TvEpisodeCard(episode,focused)
    }
}
