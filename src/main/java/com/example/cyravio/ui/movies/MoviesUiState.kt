/*
 * Covers the three movie screen states: loading, a loaded movie list, or an error with its
 * message.
 */
package com.example.cyravio.ui.movies

import com.cyravio.core.domain.model.Movie

sealed class MoviesUiState {
    data object Loading : MoviesUiState()
    data class Loaded(val movies: List<Movie>) : MoviesUiState()
    data class Error(val message: String) : MoviesUiState()
}
