package com.example.cyravio.tv.vod

import androidx.compose.runtime.MutableState
import androidx.media3.common.Player
import androidx.media3.common.Tracks

/**
 * Listens to ExoPlayer events to keep track state in sync with the player.
 *
 * Removed in [PlayerListenerRemoval].
 */
internal class TvVodPlayerListener(
    private val mediaAudioTracksState: MutableState<List<TvTrackItem>>,
    private val mediaSubtitleTracksState: MutableState<List<TvTrackItem>>,
    private val isPlayingState: MutableState<Boolean>,
) : Player.Listener {

    /**
     * Both track lists are rebuilt from the player on every track change.
     */
    override fun onTracksChanged(tracks: Tracks) {
        updateTvTracks(mediaAudioTracksState, mediaSubtitleTracksState, tracks)
    }

    /**
     * Mirrors the player's playing flag into Compose state, so play/pause UI follows the player's
     * actual state.
     */
    override fun onIsPlayingChanged(playing: Boolean) {
        isPlayingState.value = playing
    }
}
