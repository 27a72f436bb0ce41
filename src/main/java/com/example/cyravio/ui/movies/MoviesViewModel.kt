/*
 * Loads an Xtream movie catalogue for a grid and exposes it as a UI state flow plus a category
 * list. The first call must be load, because it stores the source that the other methods need and
 * fills the categories that later names come from. The full grid and the per-category grid share
 * one job slot, so only the newest request can write state. Detail lookups run on their own and
 * report through callbacks instead of state.
 */
package com.example.cyravio.ui.movies

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cyravio.core.data.repository.ChannelRepository
import com.cyravio.core.domain.model.ChannelCategory
import com.cyravio.core.domain.model.Movie
import com.cyravio.core.domain.model.PlaylistSource
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class MoviesViewModel : ViewModel() {
    private val repository = ChannelRepository()
    /**
     * Stays null until load runs; until then loadCategory and refresh do nothing and loadMovieInfo
     * reports an error.
     */
    private var currentSource: PlaylistSource.XtreamCodes? = null
    /** The running load of the grid; a newer load cancels it, and a cancelled one writes nothing. */
    private var loadJob: Job? = null

    private val _state = MutableStateFlow<MoviesUiState>(MoviesUiState.Loading)
    val state: StateFlow<MoviesUiState> = _state.asStateFlow()

    private val _categories = MutableStateFlow<List<ChannelCategory>>(emptyList())
    val categories: StateFlow<List<ChannelCategory>> = _categories.asStateFlow()

    fun load(source: PlaylistSource.XtreamCodes) {
        currentSource = source
        _state.value = MoviesUiState.Loading

        // Cancelling before launching stops a slower earlier request from overwriting the newer
        // result.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            try {
                val categories = repository.loadMovieCategories(source)
                _categories.value = categories
                val movies = repository.loadMovies(source)
                // A movie with categoryId "7" and a category ("7", "Drama") gets "Drama"; a null
                // or unmatched id leaves categoryName null.
                val categoryMap = categories.associate { it.id to it.name }
                val enrichedMovies = movies.map { movie ->
                    movie.copy(categoryName = movie.categoryId?.let { categoryMap[it] })
                }
                _state.value = MoviesUiState.Loaded(enrichedMovies)
            } catch (exception: Exception) {
                // If this job was cancelled by a newer load, this throws instead, so no Error
                // state is written.
                ensureActive()
                _state.value = MoviesUiState.Error(exception.message ?: "Greška pri učitavanju filmova.")
            }
        }
    }

    fun loadCategory(categoryId: String?) {
        val source = currentSource ?: return
        // A blank category means "all movies"
        if (categoryId.isNullOrBlank()) {
            load(source)
            return
        }

        _state.value = MoviesUiState.Loading
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            try {
                val movies = repository.loadMovies(source, categoryId)
                // Names come from the last full load; if that failed or never finished, the list
                // is empty and each name is null.
                val categoryName = _categories.value.find { it.id == categoryId }?.name
                val enrichedMovies = movies.map { movie -> movie.copy(categoryName = categoryName) }
                _state.value = MoviesUiState.Loaded(enrichedMovies)
            } catch (exception: Exception) {
                ensureActive()
                _state.value = MoviesUiState.Error(exception.message ?: "Greška pri učitavanju filmova.")
            }
        }
    }

    fun loadMovieInfo(movie: Movie, onSuccess: (Movie) -> Unit, onError: (String) -> Unit = {}) {
        val source = currentSource
        if (source == null) {
            onError("Xtream izvor nije dostupan.")
            return
        }

        // Not kept in loadJob, so a new grid load does not cancel a pending detail request.
        viewModelScope.launch {
            try {
                val info = repository.getMovieInfo(source, movie.id)
                // Fetched details win for artwork and category id; the list's category name wins
                // over the detail's.
                val enrichedMovie = info.copy(
                    name = info.name.ifBlank { movie.name },
                    posterUrl = info.posterUrl ?: movie.posterUrl,
                    backdropUrl = info.backdropUrl ?: movie.backdropUrl,
                    categoryId = info.categoryId ?: movie.categoryId,
                    categoryName = movie.categoryName ?: info.categoryName
                )
                onSuccess(enrichedMovie)
            } catch (exception: Exception) {
                onError(exception.message ?: "Nije moguće učitati detalje filma.")
            }
        }
    }

    fun refresh() {
        val source = currentSource ?: return
        load(source)
    }
}
