/*
 * Draws one channel row of a lazy list by index: it marks the row favorite when the channel id is
 * in the shared favorites set and passes ChannelItem remembered toggle and click actions.
 */
package com.example.cyravio.ui.channels

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.cyravio.core.domain.model.Channel

class ChannelItemContent(
        private val items: List<Channel>,
        private val onChannelClick: (channel: Channel) -> Unit,
        private val favorites: MutableState<Set<String>>
) {
        @Composable
        operator fun invoke(
                scope: LazyItemScope,
                index: Int
        ) {
                val channel = items[index]
                val isFav = favorites.value.contains(channel.id)
                val onFav = remember(channel) {
                        FavoriteToggleAction(channel, favorites) }
                // Also keyed on onChannelClick so a new handler from the caller is not dropped.
                val onClick = remember(onChannelClick, channel) {
                        ChannelClickAction(onChannelClick, channel) }

                        ChannelItem(channel, isFav, onFav, onClick)
                }
        }
