package com.example.cyravio.ui.series

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.cyravio.core.data.repository.ChannelRepository
import com.cyravio.core.domain.model.PlaylistSource

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class SeriesDetailsViewModel : ViewModel() {
    private val repository = ChannelRepository()
    private val _state = MutableStateFlow<SeriesDetailsUiState>(SeriesDetailsUiState.Loading)
    val state: StateFlow<SeriesDetailsUiState> = _state.asStateFlow()
    fun load(source: PlaylistSource.XtreamCodes, seriesId: Int) {
        // Reset first so a previous series' result is not shown while this request runs.
        _state.value = SeriesDetailsUiState.Loading
        viewModelScope.launch {
            // Any exception becomes Error, with a fixed message when the exception carries none.
            try { _state.value = SeriesDetailsUiState.Loaded(repository.loadSeriesInfo(source, seriesId)) }
            catch (e: Exception) { _state.value = SeriesDetailsUiState.Error(e.message ?: "Greška pri učitavanju serije.") }
        }
    }
}
