/*
 * Turns D-pad and Enter presses into moves across a season row (focus area 0) and an episode list
 * (area 1). TvSeriesKeyHandler only reads and writes three MutableIntState values, so
 * tvSeriesDetailsKeyHandler can feed it the screen's own state through DelegatingIntState, mapping
 * the area flag onto a focused season index. Selection changes go back through those states, and
 * opening an episode goes through onEpisodeClick.
 */
package com.example.cyravio.tv.series

import android.view.KeyEvent as AndroidKeyEvent
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.input.key.KeyEvent
import com.cyravio.core.domain.model.SeriesEpisode
import com.cyravio.core.domain.model.SeriesSeason

internal class TvSeriesKeyHandler(
    private val seasons: List<SeriesSeason>,
    private val episodes: List<SeriesEpisode>,
    private val onEpisodeClick: (SeriesEpisode, Int) -> Unit,
    private val focusArea: MutableIntState,
    private val selectedSeason: MutableIntState,
    private val selectedEpisode: MutableIntState,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Only ACTION_DOWN acts, so a press and its release don't both move focus; other actions
        // are left unconsumed.
        if (event.nativeKeyEvent.action != AndroidKeyEvent.ACTION_DOWN) return false

        when (event.nativeKeyEvent.keyCode) {
            // Each direction returns true even when nothing changes, so the event is consumed at
            // an edge too.
            AndroidKeyEvent.KEYCODE_DPAD_DOWN -> {
                // Down enters the episode list only if it has something to focus.
                if (focusArea.intValue == 0 && episodes.isNotEmpty()) {
                    focusArea.intValue = 1
                }
                return true
            }

            AndroidKeyEvent.KEYCODE_DPAD_UP -> {
                if (focusArea.intValue == 1) {
                    focusArea.intValue = 0
                }
                return true
            }

            AndroidKeyEvent.KEYCODE_DPAD_LEFT -> {
                if (focusArea.intValue == 0 && seasons.isNotEmpty()) {
                    // If no season has the selected number, indexOfFirst gives -1, clamped to 0 so
                    // the first season becomes the base.
                    val currentIndex = seasons.indexOfFirst { season ->
                        season.seasonNumber == selectedSeason.intValue
                    }.coerceAtLeast(0)
                    // Left stops at the first season. Any season change resets the episode
                    // selection to 0, because the old index belongs to another list.
                    val nextIndex = (currentIndex - 1).coerceAtLeast(0)
                    selectedSeason.intValue = seasons[nextIndex].seasonNumber
                    selectedEpisode.intValue = 0
                } else if (focusArea.intValue == 1 && episodes.isNotEmpty()) {
                    selectedEpisode.intValue = (selectedEpisode.intValue - 1).coerceAtLeast(0)
                }
                return true
            }

            AndroidKeyEvent.KEYCODE_DPAD_RIGHT -> {
                if (focusArea.intValue == 0 && seasons.isNotEmpty()) {
                    val currentIndex = seasons.indexOfFirst { season ->
                        season.seasonNumber == selectedSeason.intValue
                    }.coerceAtLeast(0)
                    // Right stops at the last season: with 3 seasons at index 2, min(3, 2) keeps
                    // index 2.
                    val nextIndex = (currentIndex + 1).coerceAtMost(seasons.lastIndex)
                    selectedSeason.intValue = seasons[nextIndex].seasonNumber
                    selectedEpisode.intValue = 0
                } else if (focusArea.intValue == 1 && episodes.isNotEmpty()) {
                    // With 5 episodes, repeated Right stops at index 4.
                    selectedEpisode.intValue = (selectedEpisode.intValue + 1).coerceAtMost(episodes.lastIndex)
                }
                return true
            }

            AndroidKeyEvent.KEYCODE_DPAD_CENTER,
            AndroidKeyEvent.KEYCODE_ENTER,
            AndroidKeyEvent.KEYCODE_NUMPAD_ENTER -> {
                // With no episodes Enter does nothing but is still consumed; from the seasons it
                // moves focus to the episodes, and from the episodes it opens the selected one.
                if (episodes.isNotEmpty()) {
                    if (focusArea.intValue == 0) {
                        focusArea.intValue = 1
                    } else {
                        // Clamped in case the stored index exceeds this list, for example 7 with 5
                        // episodes opens index 4; the season passed along is the selected season
                        // number.
                        val clampedEpisodeIndex = selectedEpisode.intValue.coerceIn(0, episodes.lastIndex)
                        onEpisodeClick(episodes[clampedEpisodeIndex], selectedSeason.intValue)
                    }
                }
                return true
            }

        }

        // Keys not listed pass through unconsumed.
        return false
    }
}

/**
 * The details screen's D-pad handler: [TvSeriesKeyHandler] over the screen's own state. The season
 * row has focus while focusedSeasonIndex names a season; -1 puts focus on the episodes. Moving
 * between seasons moves the season focus with the selection.
 */
internal fun tvSeriesDetailsKeyHandler(
    seasons: List<SeriesSeason>,
    episodes: List<SeriesEpisode>,
    onEpisodeClick: (SeriesEpisode, Int) -> Unit,
    focusedSeasonIndex: () -> Int,
    selectedSeasonNumber: () -> Int,
    selectedEpisodeIndex: () -> Int,
    updateFocusedSeasonIndex: (Int) -> Unit,
    updateSelectedSeasonNumber: (Int) -> Unit,
    updateSelectedEpisodeIndex: (Int) -> Unit,
): (KeyEvent) -> Boolean {
    // Maps a season number to its list position, or -1 when no season has that number.
    val seasonIndexOf = { number: Int -> seasons.indexOfFirst { it.seasonNumber == number } }
    // Reading focusArea gives 0 while focusedSeasonIndex is non-negative, else 1; writing 0 stores
    // the selected season's index (0 if unknown) and writing 1 stores -1. For seasons numbered 1,
    // 2, 5 with 5 selected, writing 0 sets focusedSeasonIndex to 2.
    return TvSeriesKeyHandler(
        seasons = seasons,
        episodes = episodes,
        onEpisodeClick = onEpisodeClick,
        focusArea = DelegatingIntState({ if (focusedSeasonIndex() >= 0) 0 else 1 }) { area ->
            updateFocusedSeasonIndex(if (area == 0) seasonIndexOf(selectedSeasonNumber()).coerceAtLeast(0) else -1)
        },
        selectedSeason = DelegatingIntState(selectedSeasonNumber) { number ->
            updateSelectedSeasonNumber(number)
            // The handler only writes numbers taken from seasons, so this index is a real position
            // and season focus follows the selection.
            updateFocusedSeasonIndex(seasonIndexOf(number))
        },
        selectedEpisode = DelegatingIntState(selectedEpisodeIndex, updateSelectedEpisodeIndex),
    )
}

/**
 * A MutableIntState that reads and writes through a getter and a setter.
 */
private class DelegatingIntState(
    private val read: () -> Int,
    private val write: (Int) -> Unit,
) : MutableIntState {
    /**
     * Each read calls the getter again, so the handler always sees the caller's current state.
     */
    override var intValue: Int
        get() = read()
        set(value) = write(value)

    /**
     * Destructuring yields the current value and the setter itself.
     */
    override fun component1(): Int = read()

    override fun component2(): (Int) -> Unit = write
}
