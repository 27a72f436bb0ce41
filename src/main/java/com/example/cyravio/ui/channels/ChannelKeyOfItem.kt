/*
 * Adapts a channel key function into an index-based key lookup over a fixed list.
 */
package com.example.cyravio.ui.channels

import com.cyravio.core.domain.model.Channel

class ChannelKeyOfItem(private val key: (item: Channel) -> Any, private val items: List<Channel> ) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
