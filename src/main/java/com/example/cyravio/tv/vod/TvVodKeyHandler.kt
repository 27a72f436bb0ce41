/*
 * Turns key-down events into writes on caller-owned Compose state and calls on the player
 * controller, and returns whether the event was consumed. Each press first checks whether a popup
 * is open. In popup mode it moves a wrapping index over the track list and applies the chosen
 * track. In normal mode it cycles focus over seven control positions or runs media actions
 * directly. Because the class is a (KeyEvent) -> Boolean, an instance can be used directly as a
 * key callback.
 */
package com.example.cyravio.tv.vod

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

import com.cyravio.core.player.CyraVioController

/**
 * Handles all key events received by TvVodPlayerScreen.
 *
 * Behaviour summary
 * ─────────────────
 * Popup open (audio / subtitles):
 *   • D-pad Up/Down → move selection within the popup list
 *   • D-pad Centre / Enter → apply selected track
 *   • Back          → close popup
 *   • All other keys are consumed without effect while a popup is open
 *
 * Popup closed:
 *   D-pad Left / Right → show controls if hidden; otherwise move focus
 *   D-pad Up   → show controls
 *   D-pad Down → show controls
 *   D-pad Centre / Enter → show controls if hidden; otherwise execute focused action
 *   Media play/pause, play, pause, fast-forward/rewind, next/prev → handled directly
 *   Back       → hide controls if visible; otherwise leave the screen
 */
internal class TvVodKeyHandler(
    private val controller: CyraVioController,
    private val hasNext: Boolean,
    private val onNext: () -> Unit,
    private val hasPrevious: Boolean,
    private val onPrevious: () -> Unit,
    private val onBack: () -> Unit,
    private val popupState: MutableState<TvVodPopup>,
    private val mediaAudioTracksState: MutableState<List<TvTrackItem>>,
    private val mediaSubtitleTracksState: MutableState<List<TvTrackItem>>,
    private val selectedTrackIndexState: MutableIntState,
    private val showControlsState: MutableState<Boolean>,
    private val selectedControlState: MutableIntState,
    private val durationState: MutableLongState,
    private val isPlayingState: MutableState<Boolean>,
) : (KeyEvent) -> Boolean {

    override fun invoke(event: KeyEvent): Boolean {
        // Key-up events return false and fall through, so each press acts once, on key down.
        if (event.type != KeyEventType.KeyDown) return false
        // Every branch consumes its key unless it clears this flag.
        var handled = true

        // While a popup is open every key is consumed, even keys with no action here.
        if (popupState.value != TvVodPopup.NONE) {
            // ── Popup navigation ──────────────────────────────────────────
            val maxIndex = when (popupState.value) {
                TvVodPopup.AUDIO     -> mediaAudioTracksState.value.size - 1
                // With 3 subtitle tracks maxIndex is 3, which gives four selectable indices, 0–3.
                TvVodPopup.SUBTITLES -> mediaSubtitleTracksState.value.size       // one extra entry besides the tracks
                TvVodPopup.NONE      -> -1
            }

            when (event.key) {
                Key.DirectionUp -> {
                    // Adding maxIndex + 1 keeps the left operand non-negative: with maxIndex 2, Up
                    // from 0 gives (0 - 1 + 3) % 3 = 2. An empty audio list gives -1 and leaves
                    // the index unchanged.
                    if (maxIndex >= 0) selectedTrackIndexState.intValue =
                        (selectedTrackIndexState.intValue - 1 + (maxIndex + 1)) % (maxIndex + 1)
                }
                Key.DirectionDown -> {
                    // Wraps from the last index back to 0, e.g. (2 + 1) % 3 = 0.
                    if (maxIndex >= 0) selectedTrackIndexState.intValue =
                        (selectedTrackIndexState.intValue + 1) % (maxIndex + 1)
                }
                Key.DirectionCenter, Key.Enter -> {
                    when (popupState.value) {
                        TvVodPopup.AUDIO     -> applyAudioTrack(controller, mediaAudioTracksState, popupState, showControlsState, selectedTrackIndexState.intValue)
                        TvVodPopup.SUBTITLES -> applySubtitleTrack(controller, popupState, showControlsState, mediaSubtitleTracksState, selectedTrackIndexState.intValue)
                        TvVodPopup.NONE      -> {}
                    }
                }
                // Back only closes the popup and leaves controls visibility unchanged.
                Key.Back -> popupState.value = TvVodPopup.NONE
                else -> {}
            }

        } else {
            // ── Normal controls navigation ────────────────────────────────
            when (event.key) {
                Key.DirectionCenter, Key.Enter -> {
                    // The first press only reveals the controls, so a hidden overlay never
                    // triggers an action.
                    if (!showControlsState.value) {
                        showControlsState.value = true
                    } else {
                        // Runs the action at the focused control index and hands it the shared
                        // state objects, which it may update.
                        executeSelectedControl(
                            controller = controller,
                            hasNext = hasNext,
                            onNext = onNext,
                            hasPrevious = hasPrevious,
                            onPrevious = onPrevious,
                            selectedIndex = selectedControlState.intValue,
                            duration = durationState,
                            isPlaying = isPlayingState,
                            controlsVisible = showControlsState,
                            popup = popupState,
                            audioTracks = mediaAudioTracksState,
                            popupFocusedIndex = selectedTrackIndexState,
                            subtitleTracks = mediaSubtitleTracksState
                        )                    }
                }

                // Left wraps backwards over indices 0–6: adding 6 mod 7 equals subtracting 1, so 0
                // becomes 6.
                Key.DirectionLeft -> {
                    if (!showControlsState.value) showControlsState.value = true
                    else selectedControlState.intValue = (selectedControlState.intValue + 6) % 7
                }
                // Right wraps forward, so 6 becomes (6 + 1) % 7 = 0.
                Key.DirectionRight -> {
                    if (!showControlsState.value) showControlsState.value = true
                    else selectedControlState.intValue = (selectedControlState.intValue + 1) % 7
                }
                // Up and Down only reveal controls and never move focus in this mode.
                Key.DirectionUp   -> showControlsState.value = true
                Key.DirectionDown -> showControlsState.value = true

                // Media keys act whether or not the controls are visible, and they leave
                // visibility unchanged.
                Key.MediaPlayPause -> { togglePlayPause(controller, isPlayingState) }
                Key.MediaPlay      -> { controller.exoPlayer.play() }
                Key.MediaPause     -> { controller.exoPlayer.pause() }
                // Fast-forward and rewind pass offsets of equal size and opposite sign to seek.
                Key.MediaFastForward -> { seek(controller, durationState, 10_000L) }
                Key.MediaRewind      -> { seek(controller, durationState, -10_000L) }
                // Next and Previous are consumed even when no such item exists; the callback is
                // just skipped.
                Key.MediaNext        -> { if (hasNext) onNext() }
                Key.MediaPrevious    -> { if (hasPrevious) onPrevious() }

                Key.Back -> {
                    // From visible controls, Back takes two presses to leave: the first hides, the
                    // second leaves.
                    if (showControlsState.value) showControlsState.value = false
                    else onBack()
                }

                else -> handled = false
            }
        }
        // Only unlisted keys in normal mode return false, so other handlers can receive them.
        return handled
    }
}
