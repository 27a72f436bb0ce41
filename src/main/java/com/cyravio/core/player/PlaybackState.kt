/*
 * The sealed states that CyraVioController publishes. Reconnecting carries the retry number and
 * the limit, and Error marks whether retries are used up.
 */
package com.cyravio.core.player

/**
 * States published by CyraVioController.
 */
sealed class PlaybackState {
    data object Idle : PlaybackState()
    data object Buffering : PlaybackState()
    data object Prepared : PlaybackState()
    data object Playing : PlaybackState()

    data class Reconnecting(
        val attempt: Int,
        val maxAttempts: Int
    ) : PlaybackState()

    data class Error(
        val message: String,
        val retriesExhausted: Boolean
    ) : PlaybackState()

    data object Ended : PlaybackState()
}
