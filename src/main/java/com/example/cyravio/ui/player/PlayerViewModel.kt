/*
 * Holds player state as read-only flows: the channel list, the current channel and whether the
 * drawer is open. Stepping to the next or previous channel finds the current channel in the list
 * by id and wraps at the ends. Until setChannels fills the list, or while the current channel is
 * absent from it, stepping returns null and changes nothing.
 */
package com.example.cyravio.ui.player

import androidx.lifecycle.ViewModel
import com.cyravio.core.domain.model.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class PlayerViewModel : ViewModel() {

    private val _currentChannel = MutableStateFlow<Channel?>(null)
    val currentChannel: StateFlow<Channel?> = _currentChannel.asStateFlow()

    private val _channels = MutableStateFlow<List<Channel>>(emptyList())
    val channels: StateFlow<List<Channel>> = _channels.asStateFlow()

    private val _drawerOpen = MutableStateFlow(false)
    val drawerOpen: StateFlow<Boolean> = _drawerOpen.asStateFlow()

    fun setChannels(channels: List<Channel>, selectedChannel: Channel) {
        _channels.value = channels
        // Use the channel from the channels list if available
        val matched = channels.find { it.id == selectedChannel.id }
        // If the channel is missing from the list, the given instance is kept, and later stepping
        // returns null.
        _currentChannel.value = matched ?: selectedChannel
    }

    fun selectChannel(channel: Channel) {
        _currentChannel.value = channel
    }

    fun nextChannel(): Channel? {
        val list = _channels.value
        val current = _currentChannel.value ?: return null
        val index = list.indexOfFirst { it.id == current.id }
        if (index == -1) return null
        // Stepping wraps after the last entry: with 3 channels, index 2 goes to 0.
        val nextIndex = if (index + 1 < list.size) index + 1 else 0
        val next = list[nextIndex]
        _currentChannel.value = next
        return next
    }

    fun previousChannel(): Channel? {
        val list = _channels.value
        val current = _currentChannel.value ?: return null
        val index = list.indexOfFirst { it.id == current.id }
        if (index == -1) return null
        // Index 0 wraps to lastIndex.
        val prevIndex = if (index - 1 >= 0) index - 1 else list.lastIndex
        val prev = list[prevIndex]
        _currentChannel.value = prev
        return prev
    }

    fun openDrawer() {
        _drawerOpen.value = true
    }

    fun closeDrawer() {
        _drawerOpen.value = false
    }

    fun toggleDrawer() {
        _drawerOpen.value = !_drawerOpen.value
    }
}
