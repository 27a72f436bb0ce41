/*
 * Renders the movie at a grid index as a card; a click passes that same movie to the supplied
 * callback.
 */
package com.example.cyravio.ui.movies

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

import com.cyravio.core.domain.model.Movie

internal class LazyGridMovieItem(
    private val items: List<Movie>,
    private val onMovieClick: (Movie) -> Unit
) {
    @Composable
    fun LazyGridItemScope.Content(index: Int) {
        val movie = items[index]
        MovieCard(movie = movie, onClick = { onMovieClick(movie) })
    }
}
