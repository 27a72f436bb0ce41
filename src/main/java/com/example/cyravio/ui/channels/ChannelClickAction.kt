/*
 * Binds one channel to a click handler, giving a no-argument callback that forwards it.
 */
package com.example.cyravio.ui.channels

import com.cyravio.core.domain.model.Channel

class ChannelClickAction(
        private val onChannelClick: (channel: Channel) -> Unit,
        private val channel: Channel
) : () -> Unit {
        override fun invoke() {
                onChannelClick(channel)
        }
}
