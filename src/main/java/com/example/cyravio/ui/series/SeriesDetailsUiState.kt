/*
 * Models the series-details screen as loading, loaded series info, or an error message.
 */
package com.example.cyravio.ui.series

import com.cyravio.core.domain.model.SeriesInfo

sealed class SeriesDetailsUiState {
    data object Loading : SeriesDetailsUiState()
    data class Loaded(val info: SeriesInfo) : SeriesDetailsUiState()
    data class Error(val message: String) : SeriesDetailsUiState()
}
