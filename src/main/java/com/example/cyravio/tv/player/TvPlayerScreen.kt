/*
 * Full-screen TV player that plays the given channel's stream through a CyraVioController and lets
 * the remote change channels within categoryChannels. Up and Down switch straight to the previous
 * or next channel, wrapping at both ends. Left, Right and Center open a channel overlay whose own
 * selection (overlayIndex) moves separately until Center commits it. The screen state (showInfo,
 * channelOverlayVisible, overlayIndex) is changed only through setter lambdas handed to the
 * private helpers below. A switch is reported upward through onChannelChange, and the new channel
 * then comes back in as the channel parameter.
 */
package com.example.cyravio.tv.player

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import com.cyravio.core.domain.model.Channel
import com.cyravio.core.player.CyraVioController
import kotlinx.coroutines.delay

/**
 * The channel may be missing from categoryChannels. Its index is then -1, and navigation, the
 * overlay and the channel number each handle that case on their own.
 */
@Composable
fun TvPlayerScreen(
    channel:           Channel,
    categoryChannels:  List<Channel>,
    onChannelChange:   (Channel) -> Unit,
    onBack:            () -> Unit
) {
    val context  = LocalContext.current
    // The cast gives null when the context is not an Activity, and the immersive flags below are
    // then skipped.
    val activity = context as? Activity

    // Controller is created once — stream URL changes via play(), never recreate
    val controller = remember { CyraVioController(context) }
    // Gives the root Box key focus so that its onPreviewKeyEvent receives D-pad presses.
    val focusRequester = remember { FocusRequester() }

    var showInfo by remember { mutableStateOf(true) }
    var channelOverlayVisible by remember { mutableStateOf(false) }

    // Recomputed only when the channel id or the list changes. For a channel that is absent from
    // the list the value is -1.
    val currentIndex = remember(channel.id, categoryChannels) {
        categoryChannels.indexOfFirst { it.id == channel.id }
    }
    // Keyed like currentIndex, so every channel or list change resets the overlay selection to the
    // playing channel, or to 0 when that channel is absent.
    var overlayIndex by remember(channel.id, categoryChannels) {
        mutableIntStateOf(if (currentIndex >= 0) currentIndex else 0)
    }
    // One-based for display. Index 2 shows as channel 3, and an absent channel shows as 0.
    val currentChannelNumber = if (currentIndex >= 0) currentIndex + 1 else 0

    // Back closes the channel overlay first, otherwise leaves the player.
    BackHandler {
        if (channelOverlayVisible) {
            closeChannelOverlay { channelOverlayVisible = it }
        } else {
            onBack()
        }
    }

    // ── Immersive fullscreen ──────────────────────────────────────────────────
    DisposableEffect(activity) {
        // IMMERSIVE_STICKY lets system bars that a swipe reveals hide again by themselves.
        // onDispose restores the visible flag when the screen leaves.
        @Suppress("DEPRECATION")
        activity?.window?.decorView?.systemUiVisibility =
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN
        onDispose {
            @Suppress("DEPRECATION")
            activity?.window?.decorView?.systemUiVisibility =
                View.SYSTEM_UI_FLAG_VISIBLE
        }
    }

    // ── Play the stream whenever its URL changes ─────────────────────────────
    LaunchedEffect(channel.streamUrl) {
        // Keyed on the URL only, so a channel change that keeps the same URL does not restart
        // playback. Setting showInfo brings the info back after each new stream.
        controller.play(channel.streamUrl)
        showInfo = true
    }

    // Auto-hide info after 4s
    LaunchedEffect(showInfo, channel.id, channelOverlayVisible) {
        // Any change of key cancels a pending delay and starts over, so each channel change or
        // overlay toggle restarts the 4-second timer. While the overlay is open nothing runs, and
        // closing it with Back or Escape leaves showInfo false.
        if (showInfo && !channelOverlayVisible) { delay(4_000); showInfo = false }
    }

    // Auto-focus
    LaunchedEffect(Unit) {
        // Focus is requested 150 ms after first composition, not at once.
        delay(150)
        focusRequester.requestFocus()
    }

    // Release ExoPlayer when the screen leaves the composition
    DisposableEffect(Unit) {
        // The controller is remembered for the screen's whole life, so it is released only here.
        onDispose { controller.release() }
    }

    // ── Root ──────────────────────────────────────────────────────────────────
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .focusRequester(focusRequester)
            .focusable()
            .onPreviewKeyEvent { keyEvent ->
                when (keyEvent.type) {
                    // Returning true consumes the key. False passes it on to the rest of the input
                    // chain.
                    KeyEventType.KeyDown -> {
                        when (keyEvent.key) {
                            Key.DirectionUp   -> {
                                // While the overlay is open, Up and Down are consumed but do
                                // nothing, so they cannot change channels behind the overlay.
                                if (!channelOverlayVisible) previousChannel(categoryChannels, currentIndex, onChannelChange) { showInfo = it }
                                true
                            }
                            Key.DirectionDown -> {
                                if (!channelOverlayVisible) nextChannel(categoryChannels, currentIndex, onChannelChange) { showInfo = it }
                                true
                            }
                            Key.DirectionLeft -> {
                                if (channelOverlayVisible) {
                                    // With the overlay open, Left and Right move only the overlay
                                    // selection. With it closed, either key opens the overlay.
                                    overlayPreviousChannel(categoryChannels, overlayIndex) { overlayIndex = it }
                                } else {
                                    openChannelOverlay(categoryChannels, currentIndex, { overlayIndex = it }, { showInfo = it }, { channelOverlayVisible = it })
                                }
                                true
                            }
                            Key.DirectionRight -> {
                                if (channelOverlayVisible) {
                                    overlayNextChannel(categoryChannels, overlayIndex) { overlayIndex = it }
                                } else {
                                    openChannelOverlay(categoryChannels, currentIndex, { overlayIndex = it }, { showInfo = it }, { channelOverlayVisible = it })
                                }
                                true
                            }
                            // Center commits the overlay selection when the overlay is open, and
                            // opens the overlay otherwise.
                            Key.DirectionCenter -> if (channelOverlayVisible) {
                                selectOverlayChannel(
                                    channels = categoryChannels,
                                    selectedIndex = overlayIndex,
                                    currentChannel = channel,
                                    onChannelChange = onChannelChange,
                                    setOverlayVisible = { channelOverlayVisible = it },
                                    showInfo = { showInfo = it }
                                )
                                true
                            } else {
                                openChannelOverlay(categoryChannels, currentIndex, { overlayIndex = it }, { showInfo = it }, { channelOverlayVisible = it })
                                true
                            }
                            // Escape is consumed only when there is an overlay to close.
                            Key.Escape -> if (channelOverlayVisible) {
                                closeChannelOverlay { channelOverlayVisible = it }
                                true
                            } else false
                            // Back key down passes on to the activity, whose BackHandler above handles Back.
                            Key.Back -> false
                            else -> false
                        }
                    }
                    // Back key up passes on as well.
                    KeyEventType.KeyUp -> false
                    else -> false
                }
            }
    ) {
        // ── Video: embedded PlayerView bound to the controller's ExoPlayer ──
        AndroidView(
            factory = { ctx ->
                PlayerView(ctx).apply {
                    // The view plays whatever exoPlayer the controller exposes, and the controller
                    // owns it.
                    player       = controller.exoPlayer
                    // The built-in transport controls are off, because this screen draws its own
                    // info, hint and overlay.
                    useController = false
                    resizeMode   = AspectRatioFrameLayout.RESIZE_MODE_FIT
                    layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                }
            },
            update = {
                // Re-bind if the view holds a different player than the controller
                if (it.player != controller.exoPlayer) {
                    // update runs on recomposition and re-binds the view only when the
                    // controller's player differs from the one it holds.
                    it.player = controller.exoPlayer
                }
            },
            modifier = Modifier.fillMaxSize()
        )

        // ── Info overlay ──────────────────────────────────────────────────
        if (showInfo && !channelOverlayVisible) {
            // The info and the hint below share one condition, so they appear and auto-hide
            // together.
            TvPlayerChannelInfo(
                channel       = channel,
                channelNumber = currentChannelNumber,
                channelCount  = categoryChannels.size,
                modifier      = Modifier
                    .align(Alignment.TopStart)
                    .padding(start = 28.dp, top = 28.dp)
            )
        }

        // ── Controls hint bar ─────────────────────────────────────────────
        if (showInfo && !channelOverlayVisible) {
            Box(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(bottom = 28.dp)
            ) {
                TvPlayerControlsHint()
            }
        }

        // Always composed. Visibility is passed in as a flag instead of being decided by an if
        // here.
        TvLiveChannelOverlay(
            visible = channelOverlayVisible,
            channels = categoryChannels,
            currentChannel = channel,
            selectedIndex = overlayIndex,
            modifier = Modifier.fillMaxSize()
        )

    }
}

/**
 * Wraps at the top. With 5 channels, index 0 goes to 4, and an absent channel (-1) also goes to
 * the last one.
 */
private fun previousChannel(
    channels: List<Channel>,
    currentIndex: Int,
    onChannelChange: (Channel) -> Unit,
    showInfo: (Boolean) -> Unit
) {
    if (channels.isEmpty()) return
    val previousIndex = if (currentIndex <= 0) channels.lastIndex else currentIndex - 1
    showInfo(true)
    onChannelChange(channels[previousIndex])
}

/**
 * Wraps at the end. With 5 channels, index 4 goes to 0, and an absent channel (-1) starts at 0.
 */
private fun nextChannel(
    channels: List<Channel>,
    currentIndex: Int,
    onChannelChange: (Channel) -> Unit,
    showInfo: (Boolean) -> Unit
) {
    if (channels.isEmpty()) return
    val nextIndex = if (currentIndex < 0 || currentIndex >= channels.lastIndex) 0 else currentIndex + 1
    showInfo(true)
    onChannelChange(channels[nextIndex])
}

/**
 * An empty list keeps the overlay closed. Otherwise the selection starts on the playing channel,
 * and the info is hidden before the overlay shows.
 */
private fun openChannelOverlay(
    channels: List<Channel>,
    currentIndex: Int,
    setOverlayIndex: (Int) -> Unit,
    showInfo: (Boolean) -> Unit,
    setOverlayVisible: (Boolean) -> Unit
) {
    if (channels.isEmpty()) return
    setOverlayIndex(if (currentIndex >= 0) currentIndex else 0)
    showInfo(false)
    setOverlayVisible(true)
}

/**
 * Only hides the overlay. overlayIndex keeps its value and is seeded again on the next open.
 */
private fun closeChannelOverlay(
    setOverlayVisible: (Boolean) -> Unit
) {
    setOverlayVisible(false)
}

/**
 * Moves the overlay selection back with wrap-around. With 5 channels, 0 goes to 4.
 */
private fun overlayPreviousChannel(
    channels: List<Channel>,
    selectedIndex: Int,
    setOverlayIndex: (Int) -> Unit
) {
    if (channels.isEmpty()) return
    setOverlayIndex(if (selectedIndex <= 0) channels.lastIndex else selectedIndex - 1)
}

/**
 * Moves the overlay selection forward with wrap-around. With 5 channels, 4 goes to 0.
 */
private fun overlayNextChannel(
    channels: List<Channel>,
    selectedIndex: Int,
    setOverlayIndex: (Int) -> Unit
) {
    if (channels.isEmpty()) return
    setOverlayIndex(if (selectedIndex >= channels.lastIndex) 0 else selectedIndex + 1)
}

/**
 * Closes the overlay and shows the info for whichever channel ends up playing.
 */
private fun selectOverlayChannel(
    channels: List<Channel>,
    selectedIndex: Int,
    currentChannel: Channel,
    onChannelChange: (Channel) -> Unit,
    setOverlayVisible: (Boolean) -> Unit,
    showInfo: (Boolean) -> Unit
) {
    if (channels.isEmpty()) return
    // Clamps the selection into range. With 3 channels, an index of 7 selects index 2 and -1
    // selects index 0.
    val selected = channels[selectedIndex.coerceIn(0, channels.lastIndex)]
    setOverlayVisible(false)
    showInfo(true)
    // Picking the channel that is already playing only closes the overlay and does not trigger a
    // channel change.
    if (selected.id != currentChannel.id) {
        onChannelChange(selected)
    }
}
