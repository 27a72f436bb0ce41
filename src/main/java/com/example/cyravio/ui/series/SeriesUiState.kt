/*
 * Represents three screen states: loading, a loaded series list, or an error message.
 */
package com.example.cyravio.ui.series

import com.cyravio.core.domain.model.Series

/** UI state for [SeriesViewModel]. */
sealed class SeriesUiState {

    data object Loading : SeriesUiState()

    data class Loaded(val series: List<Series>) : SeriesUiState()

    data class Error(val message: String) : SeriesUiState()
}
