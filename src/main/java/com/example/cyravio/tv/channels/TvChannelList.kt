/*
 * Shows the channels as a lazy vertical list of TvChannelRow items keyed by channel id. It scrolls
 * a row into view when it gains focus outside the current window, and forwards clicks with that
 * row's channel to the caller.
 */
package com.example.cyravio.tv.channels

import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.cyravio.core.domain.model.Channel

@Composable
fun TvChannelList(
    channels: List<Channel>,
    dimensions: TvChannelDimensions,
    onChannelClick: (Channel) -> Unit
) {
    val listState = rememberLazyListState()
    LazyColumn(
        state = listState
    ) {
        // Channel ids must be unique across the list, because LazyColumn rejects duplicate keys.
        itemsIndexed(
            items = channels,
            key = { _, channel -> channel.id }
        ) { index, channel ->
            // Scroll only when the focused row falls outside the first visible item and the five after it
            val scrollToItem = remember(index, listState) {
                {
                    val firstVisible = listState.firstVisibleItemIndex
                    // With firstVisible at 10, focusing index 15 does nothing, while index 16 or 9
                    // triggers a scroll.
                    if (index < firstVisible || index > firstVisible + 5) {
                        // The focused row becomes the first visible item.
                        listState.requestScrollToItem(index)
                    }
                }
            }
            // Keyed on the callback and channel, so each row keeps the same lambda until one of
            // them changes.
            val handleClick = remember(onChannelClick, channel) {
                { onChannelClick(channel) }
            }
            TvChannelRow(
                channel = channel,
                index = index,
                dimensions = dimensions,
                onFocused = scrollToItem,
                onClick = handleClick
            )
        }
    }
}
