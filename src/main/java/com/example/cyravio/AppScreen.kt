/*
 * Defines the destinations the app can navigate between as one closed set. Destinations that need
 * no data are singletons, while the others are data classes that carry the series, movie, channel
 * or stream to show, so they compare by value.
 */
package com.example.cyravio

import com.cyravio.core.domain.model.Channel
import com.cyravio.core.domain.model.Movie
import com.cyravio.core.domain.model.Series
import com.cyravio.core.domain.model.VodTrack

/** Screens the app can navigate between. */
sealed class AppScreen {
    data object ChannelList : AppScreen()
    data object XtreamLogin : AppScreen()
    data object Home : AppScreen()
    data object Movies : AppScreen()
    data object SeriesList : AppScreen()
    data object AddPlaylist : AppScreen()
    /**
     * Two instances are equal only when both the series and selectedSeason match. selectedSeason
     * defaults to null when not given.
     */
    data class SeriesDetails(
        val series: Series,
        val selectedSeason: Int? = null,
    ) : AppScreen()
    data class MovieDetails(val movie: Movie) : AppScreen()
    data class Player(val channel: Channel) : AppScreen()
    /**
     * returnScreen holds another AppScreen, so destinations can nest. The track lists default to
     * empty, and hasPrevious and hasNext default to false.
     */
    data class VodPlayer(
        val streamUrl: String,
        val title: String,
        val returnScreen: AppScreen,
        val subtitleTracks: List<VodTrack> = emptyList(),
        val audioTracks: List<VodTrack> = emptyList(),
        val hasPrevious: Boolean = false,
        val hasNext: Boolean = false,
    ) : AppScreen()
}
