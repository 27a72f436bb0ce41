package com.example.cyravio.tv.series

import android.view.KeyEvent as AndroidKeyEvent
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.input.key.KeyEvent
import com.cyravio.core.domain.model.SeriesEpisode
import com.cyravio.core.domain.model.SeriesSeason

/**
 * D-pad handler for the series screen. focusArea 0 is the season row and 1 is the episode list.
 * selectedSeason holds a season number; selectedEpisode holds an index into episodes.
 */
internal class TvSeriesKeyHandler(
    private val seasons: List<SeriesSeason>,
    private val episodes: List<SeriesEpisode>,
    private val onEpisodeClick: (SeriesEpisode, Int) -> Unit,
    private val focusArea: MutableIntState,
    private val selectedSeason: MutableIntState,
    private val selectedEpisode: MutableIntState,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Only key-down acts, so one press moves once; key-up is not consumed.
        if (event.nativeKeyEvent.action != AndroidKeyEvent.ACTION_DOWN) return false

        when (event.nativeKeyEvent.keyCode) {
            AndroidKeyEvent.KEYCODE_DPAD_DOWN -> {
                if (focusArea.intValue == 0 && episodes.isNotEmpty()) {
                    focusArea.intValue = 1
                }
                // Consumed even when focus cannot move, such as pressing down with no episodes.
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
                    // An unmatched selectedSeason gives -1, which is clamped to 0. Left then lands
                    // on the first season.
                    val currentIndex = seasons.indexOfFirst { season ->
                        season.seasonNumber == selectedSeason.intValue
                    }.coerceAtLeast(0)
                    val nextIndex = (currentIndex - 1).coerceAtLeast(0)
                    selectedSeason.intValue = seasons[nextIndex].seasonNumber
                    // A new season always starts at its first episode.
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
                    // Right stops at the end: with three seasons, index 2 stays 2.
                    val nextIndex = (currentIndex + 1).coerceAtMost(seasons.lastIndex)
                    selectedSeason.intValue = seasons[nextIndex].seasonNumber
                    selectedEpisode.intValue = 0
                } else if (focusArea.intValue == 1 && episodes.isNotEmpty()) {
                    selectedEpisode.intValue = (selectedEpisode.intValue + 1).coerceAtMost(episodes.lastIndex)
                }
                return true
            }

            AndroidKeyEvent.KEYCODE_DPAD_CENTER,
            AndroidKeyEvent.KEYCODE_ENTER,
            AndroidKeyEvent.KEYCODE_NUMPAD_ENTER -> {
                // With no episodes, select does nothing but is still consumed.
                if (episodes.isNotEmpty()) {
                    if (focusArea.intValue == 0) {
                        focusArea.intValue = 1
                    } else {
                        // Clamped so an out-of-range selectedEpisode never indexes past episodes.
                        val clampedEpisodeIndex = selectedEpisode.intValue.coerceIn(0, episodes.lastIndex)
                        onEpisodeClick(episodes[clampedEpisodeIndex], selectedSeason.intValue)
                    }
                }
                return true
            }

        }

        // Keys not listed above are left unconsumed.
        return false
    }
}
