package com.example.cyravio.tv.vod

import androidx.compose.runtime.DisposableEffectResult

import com.cyravio.core.player.CyraVioController

/** Releases the controller when the screen leaves composition. */
internal class ControllerDisposableEffect(
    private val controller: CyraVioController,
) : DisposableEffectResult {
    /**
     * Runs when the owning effect leaves composition or restarts. The controller is released on
     * every such exit.
     */
    override fun dispose() {
        controller.release()
    }
}
