/*
 * Content-type function that returns null for every channel.
 */
package com.example.cyravio.ui.channels

import com.cyravio.core.domain.model.Channel

object ChannelNullContentType : (Channel) -> Any? {
        override fun invoke(item: Channel): Any? {
                return null
        }
}
