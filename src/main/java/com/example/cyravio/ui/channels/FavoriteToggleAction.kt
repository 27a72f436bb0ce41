/*
 * Click callback that flips one channel's id in or out of the shared favorites set.
 */
package com.example.cyravio.ui.channels

import androidx.compose.runtime.MutableState
import com.cyravio.core.domain.model.Channel

class FavoriteToggleAction(
        private val channel: Channel,
        private val favorites: MutableState<Set<String>>
) : () -> Unit {
        override fun invoke() {
                // Assigns a new set so the state sees a change; id b turns {a} into {a, b}, and a
                // second call turns it back.
                favorites.value =
                        if (favorites.value.contains(channel.id))
                                favorites.value - channel.id
                        else
                                favorites.value + channel.id
        }
}
