/*
 * Holds the state of a series grid for one playlist source. load fetches the categories first,
 * then every series, and attaches a category name to each series through an id-to-name map.
 * loadCategory fetches a single category's series and names them from the categories kept by the
 * last load. Each call publishes Loading, then Loaded or Error. refresh and loadCategory reuse the
 * source stored by load, and they do nothing until load has run.
 */
package com.example.cyravio.ui.series

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cyravio.core.data.repository.ChannelRepository
import com.cyravio.core.domain.model.ChannelCategory
import com.cyravio.core.domain.model.PlaylistSource
import com.cyravio.core.domain.model.Series
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class SeriesViewModel : ViewModel() {
    private val repository = ChannelRepository()

    /**
     * Set only by load. While it is null, loadCategory and refresh return without doing anything.
     */
    private var currentSource: PlaylistSource.XtreamCodes? = null
    /** The running load of the grid; a newer load cancels it, and a cancelled one writes nothing. */
    private var loadJob: Job? = null

    private val _state = MutableStateFlow<SeriesUiState>(SeriesUiState.Loading)
    val state: StateFlow<SeriesUiState> = _state.asStateFlow()
    private val _categories = MutableStateFlow<List<ChannelCategory>>(emptyList())
    val categories: StateFlow<List<ChannelCategory>> = _categories.asStateFlow()

    fun load(source: PlaylistSource.XtreamCodes) {
        currentSource = source
        _state.value = SeriesUiState.Loading

        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            try {
                // Categories must arrive before the series, because the lookup below is built from
                // them. They stay published even if loadSeries then fails.
                val loadedCategories = repository.loadSeriesCategories(source)
                _categories.value = loadedCategories

                val series = repository.loadSeries(source)
                // With duplicate ids, associate keeps the last name. A series whose categoryId is
                // null or not in the list gets a null categoryName.
                val categoryLookup = loadedCategories.associate { it.id to it.name }
                val seriesWithCategory = series.map { current ->
                    current.copy(categoryName = current.categoryId?.let { categoryLookup[it] })
                }

                _state.value = SeriesUiState.Loaded(seriesWithCategory)
            } catch (error: Exception) {
                // CancellationException is an Exception, so this catch would otherwise turn a
                // cancellation into an Error state. ensureActive rethrows it instead.
                ensureActive()
                _state.value = SeriesUiState.Error(error.message ?: "Greška pri učitavanju serija.")
            }
        }
    }

    fun loadCategory(categoryId: String?) {
        val source = currentSource ?: return
        // A null or blank id means all categories, so this falls back to a full load, which also
        // refetches the category list.
        if (categoryId.isNullOrBlank()) {
            load(source)
            return
        }

        _state.value = SeriesUiState.Loading

        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            try {
                val series = repository.loadSeries(source, categoryId)
                // Reads the list from the latest load. If that load has not finished or has
                // failed, the name is null.
                val categoryName = _categories.value
                    .firstOrNull { it.id == categoryId }
                    ?.name

                _state.value = SeriesUiState.Loaded(series.map { current ->
                    current.copy(categoryName = categoryName)
                })
            } catch (error: Exception) {
                ensureActive()
                _state.value = SeriesUiState.Error(error.message ?: "Greška pri učitavanju serija.")
            }
        }
    }

    fun refresh() {
        val source = currentSource ?: return
        load(source)
    }
}
