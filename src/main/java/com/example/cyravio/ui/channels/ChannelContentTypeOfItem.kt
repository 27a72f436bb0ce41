/*
 * Turns a channel-based content-type function into an index lookup over a fixed channel list.
 */
package com.example.cyravio.ui.channels

import com.cyravio.core.domain.model.Channel

class ChannelContentTypeOfItem(private val contentType: (item: Channel) -> Any?, private val items: List<Channel>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
