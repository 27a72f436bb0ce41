package com.example.cyravio.tv.vod

import androidx.compose.runtime.DisposableEffectResult

import com.cyravio.core.player.CyraVioController

/** Removes the [TvVodPlayerListener] from the ExoPlayer instance when disposed. */
internal class PlayerListenerRemoval(
    private val controller: CyraVioController,
    private val listener: TvVodPlayerListener,
) : DisposableEffectResult {
    /**
     * Without this the listener would keep writing into the state of a screen that has left
     * composition.
     */
    override fun dispose() {
        controller.exoPlayer.removeListener(listener)
    }
}
