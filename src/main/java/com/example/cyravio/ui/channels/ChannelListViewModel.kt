/*
 * Loads live channel lists from a repository and exposes the outcome as one Loading/Loaded/Error
 * state, alongside categories, the selected category, a search query and favourite ids, each in
 * its own StateFlow. Each load cancels the one before it, so only the newest load can publish.
 * Filtering is not done in the flows: getFilteredChannels and getFavoriteChannels read the current
 * values when called, so callers must call them again after any of those flows change.
 */
package com.example.cyravio.ui.channels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cyravio.core.data.repository.ChannelRepository
import com.cyravio.core.domain.model.Channel
import com.cyravio.core.domain.model.ChannelCategory
import com.cyravio.core.domain.model.ChannelSource
import com.cyravio.core.domain.model.PlaylistSource
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class ChannelListViewModel : ViewModel() {
    /**
     * The repository is created here instead of being passed in, so this ViewModel always uses its
     * own instance.
     */
    private val repository = ChannelRepository()

    private val _uiState = MutableStateFlow<ChannelListUiState>(ChannelListUiState.Loading)
    val uiState: StateFlow<ChannelListUiState> = _uiState.asStateFlow()

    private val _categories = MutableStateFlow<List<ChannelCategory>>(emptyList())
    val categories: StateFlow<List<ChannelCategory>> = _categories.asStateFlow()

    private val _selectedCategoryId = MutableStateFlow<String?>(null)
    val selectedCategoryId: StateFlow<String?> = _selectedCategoryId.asStateFlow()

    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery.asStateFlow()

    private val _favorites = MutableStateFlow<Set<String>>(emptySet())
    val favorites: StateFlow<Set<String>> = _favorites.asStateFlow()

    private var currentXtreamSource: PlaylistSource.XtreamCodes? = null
    /** The running load; a newer load cancels it, and a cancelled one writes nothing. */
    private var loadJob: Job? = null

    fun loadXtreamChannels(source: PlaylistSource.XtreamCodes) {
        // The source is kept so refreshXtreamLiveTv can reload without being given it again.
        currentXtreamSource = source
        loadXtreamLiveTv()
    }

    private fun loadXtreamLiveTv() {
        val source = currentXtreamSource
        // This is reached only through a refresh after clearChannelData, or before any Xtream
        // source was set.
        if (source == null) {
            _uiState.value = ChannelListUiState.Error("Xtream nalog nije učitan.")
            return
        }

        _uiState.value = ChannelListUiState.Loading

        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            try {
                // Categories are published before channels are fetched, so if loadChannels then
                // throws, the new categories stay while the state shows Error.
                val cats = repository.loadCategories(source)
                _categories.value = cats

                val channels = repository.loadChannels(source)
                // If two categories share an id, associate keeps the last one.
                val catNameMap = cats.associate { it.id to it.name }
                // A channel gets the fallback name when its categoryId is null or matches no
                // loaded category, e.g. categoryId "99" with categories "1" and "2".
                val channelsWithCategory = channels.map { channel ->
                    channel.copy(
                        categoryName = channel.categoryId?.let { catNameMap[it] } ?: "Ostalo"
                    )
                }
                _uiState.value = ChannelListUiState.Loaded(channelsWithCategory)
                // The selection is reset after every successful load, since the old category id
                // may not exist in the new list.
                _selectedCategoryId.value = null
            } catch (e: Exception) {
                // A load cancelled by a newer one ends up here with a CancellationException.
                // ensureActive rethrows it, so the Error write below is skipped.
                ensureActive()
                _uiState.value = ChannelListUiState.Error(
                    e.message ?: "Greška pri učitavanju Live TV kanala."
                )
            }
        }
    }

    fun refreshXtreamLiveTv() {
        loadXtreamLiveTv()
    }

    fun selectCategory(categoryId: String?) {
        _selectedCategoryId.value = categoryId
    }

    fun setSearchQuery(query: String) {
        _searchQuery.value = query
    }

    fun clearSearch() {
        _searchQuery.value = ""
    }

    fun toggleFavorite(channelId: String) {
        // A new set is built and assigned, so the StateFlow receives a new value instead of a
        // mutated copy of its old one.
        val current = _favorites.value.toMutableSet()
        if (current.contains(channelId)) current.remove(channelId)
        else current.add(channelId)
        _favorites.value = current
    }

    fun isFavorite(channelId: String): Boolean {
        return _favorites.value.contains(channelId)
    }

    fun getFilteredChannels(): List<Channel> {
        val state = _uiState.value
        if (state !is ChannelListUiState.Loaded) return emptyList()

        val categoryId = _selectedCategoryId.value
        // Example: the query "  News " becomes "news" and matches a channel named "World NEWS". A
        // query of only spaces trims to blank and matches every channel.
        val query = _searchQuery.value.trim().lowercase()

        return state.channels.filter { channel ->
            val matchesCategory = categoryId == null || channel.categoryId == categoryId
            val matchesSearch = query.isBlank() ||
                channel.name.lowercase().contains(query)
            matchesCategory && matchesSearch
        }
    }

    fun getFavoriteChannels(): List<Channel> {
        val state = _uiState.value
        if (state !is ChannelListUiState.Loaded) return emptyList()
        return state.channels.filter { _favorites.value.contains(it.id) }
    }

    /**
     * Everything is reset to its start values, including favourites, so a later refresh reports
     * Error until a new Xtream source is loaded.
     */
    fun clearChannelData() {
        currentXtreamSource = null
        _categories.value = emptyList()
        _selectedCategoryId.value = null
        _searchQuery.value = ""
        _favorites.value = emptySet()
        _uiState.value = ChannelListUiState.Loading
    }

    /**
     * Unlike the Xtream path, this load leaves categories, the selected category and the stored
     * Xtream source unchanged.
     */
    fun loadChannels(source: PlaylistSource) {
        _uiState.value = ChannelListUiState.Loading
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            try {
                val channels = repository.loadChannels(source)
                _uiState.value = ChannelListUiState.Loaded(channels)
            } catch (e: Exception) {
                ensureActive()
                _uiState.value = ChannelListUiState.Error(
                    e.message ?: "Greška pri učitavanju liste."
                )
            }
        }
    }

    fun loadTestList() {
        _uiState.value = ChannelListUiState.Loading
        // The previous load is cancelled so it cannot overwrite these channels later. No new job
        // is started because the list is built synchronously.
        loadJob?.cancel()
        val channels = listOf(
            Channel(
                "test_1",
                "TEST HLS 1",
                "https://devstreaming-cdn.apple.com/videos/streaming/examples/bipbop_4x3/bipbop_4x3_variant.m3u8",
                null,
                "test",
                "Test kanali",
                null,
                ChannelSource.M3U
            ),
            Channel(
                "test_2",
                "TEST HLS 2",
                "https://devstreaming-cdn.apple.com/videos/streaming/examples/bipbop_16x9/bipbop_16x9_variant.m3u8",
                null,
                "test",
                "Test kanali",
                null,
                ChannelSource.M3U
            )
        )
        _uiState.value = ChannelListUiState.Loaded(channels)
    }
}
