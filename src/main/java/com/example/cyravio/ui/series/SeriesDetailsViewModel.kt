/*
 * Loads series info for one Xtream Codes source and exposes it as a read-only StateFlow. Each load
 * call sets Loading, cancels any earlier request, and launches one coroutine in viewModelScope
 * that publishes Loaded or Error.
 */
package com.example.cyravio.ui.series

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.cyravio.core.data.repository.ChannelRepository
import com.cyravio.core.domain.model.PlaylistSource

import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class SeriesDetailsViewModel : ViewModel() {
    private val repository = ChannelRepository()
    private val _state = MutableStateFlow<SeriesDetailsUiState>(SeriesDetailsUiState.Loading)
    val state: StateFlow<SeriesDetailsUiState> = _state.asStateFlow()
    /**
     * Holds only the latest load's coroutine, so the next call can cancel it.
     */
    private var loadJob: Job? = null
    fun load(source: PlaylistSource.XtreamCodes, seriesId: Int) {
        // Reset first, and cancel the previous series' request, so its result is not shown.
        _state.value = SeriesDetailsUiState.Loading
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            // In the catch, ensureActive rethrows when this coroutine was cancelled, so a
            // superseded request never writes Error.
            try { _state.value = SeriesDetailsUiState.Loaded(repository.loadSeriesInfo(source, seriesId)) }
            catch (e: Exception) { ensureActive(); _state.value = SeriesDetailsUiState.Error(e.message ?: "Greška pri učitavanju serije.") }
        }
    }
}
