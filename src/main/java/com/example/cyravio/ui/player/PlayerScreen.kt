/*
 * Plays a live stream full-screen for one channel and lets the user move between the channels of
 * its category, either by swiping sideways or by using a panel that slides up from the bottom. One
 * controller is created for the whole time the screen is shown. It plays each stream URL and
 * exposes a playback state, which decides whether a buffering, reconnecting or error overlay is
 * drawn over the PlayerView. The local current channel, the panel flag and the drag totals are
 * Compose state shared by the gesture handlers, the back handler and the panel callback. Each
 * channel switch made here calls controller.play and then onChannelChange, so the caller stays in
 * step with what is playing.
 */
package com.example.cyravio.ui.player

import android.app.Activity
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.view.ViewGroup
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import com.cyravio.core.domain.model.Channel
import com.cyravio.core.player.CyraVioController
import com.cyravio.core.player.PlaybackState
import kotlinx.coroutines.delay

@Composable
fun PlayerScreen(
    channel: Channel,
    categoryChannels: List<Channel>,
    onChannelChange: (Channel) -> Unit,
    modifier: Modifier = Modifier,
    onBack: (() -> Unit)? = null
) {
    val context = LocalContext.current
    // Null when the context is not an Activity; the system bar and orientation handling below is
    // then skipped.
    val activity = context as? Activity
    val configuration = LocalConfiguration.current

    // Read from LocalConfiguration, so a rotation recomposes the screen and restarts the system
    // bar effect keyed on this value.
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    // remember keeps a single controller across recompositions; it is freed only in the onDispose
    // of the Unit-keyed effect further down.
    val controller = remember { CyraVioController(context) }
    val playbackState by controller.state.collectAsState()

    // The channel playing now, picked by the caller or locally by swipe or panel; the channel.id
    // effect below replaces it with a new channel from the caller.
    var currentChannel by remember { mutableStateOf(channel) }
    var showChannelPanel by remember { mutableStateOf(false) }

    // Keyed on the flag, so each opening starts a fresh 4 second timer that closes the panel, and
    // closing the panel early cancels the pending timer.
    LaunchedEffect(showChannelPanel) {
        if (showChannelPanel) {
            delay(4_000)
            showChannelPanel = false
        }
    }

    // Running sums of drag deltas in pixels for the gesture in progress; they are reset on start,
    // end and cancel so one gesture never carries over into the next.
    var totalVerticalDrag by remember { mutableFloatStateOf(0f) }
    var totalHorizontalDrag by remember { mutableFloatStateOf(0f) }

    // Because this is keyed on orientation, each rotation first runs the old onDispose, which
    // shows the bars and clears the orientation request, and then runs again to hide the bars if
    // the screen is now landscape.
    DisposableEffect(activity, isLandscape) {
        if (activity != null) {
            val window = activity.window
            val insetsController = WindowCompat.getInsetsController(window, window.decorView)
            // While the bars are hidden, an edge swipe shows them only for a moment.
            insetsController.systemBarsBehavior =
                WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            if (isLandscape) {
                insetsController.hide(WindowInsetsCompat.Type.systemBars())
            } else {
                insetsController.show(WindowInsetsCompat.Type.systemBars())
            }
        }

        onDispose {
            if (activity != null) {
                val window = activity.window
                val insetsController = WindowCompat.getInsetsController(window, window.decorView)
                insetsController.show(WindowInsetsCompat.Type.systemBars())
                // Clears any requested orientation so the activity's orientation is again left to
                // the system default.
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            }
        }
    }

    // The Unit key starts the initial channel only once and releases the player when PlayerScreen
    // leaves composition; later channels are started by the other play calls.
    DisposableEffect(Unit) {
        controller.play(channel.streamUrl)
        onDispose {
            controller.release()
        }
    }

    // Runs whenever the caller's channel id changes; the id check skips a second play when the
    // caller is only reporting back a channel this screen already switched to through
    // onChannelChange.
    LaunchedEffect(channel.id) {
        if (currentChannel.id != channel.id) {
            currentChannel = channel
            controller.play(channel.streamUrl)
        }
    }

    // Back is intercepted only when onBack is given: the first press closes an open panel and the
    // next press leaves the screen.
    if (onBack != null) {
        BackHandler {
            if (showChannelPanel) {
                showChannelPanel = false
            } else {
                onBack()
            }
        }
    }

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Color.Black)
            .pointerInput(Unit) {
                // An upward drag gives a negative total: for example, -75 opens the panel, +75
                // closes it, and any total within ±60 leaves the panel as it was.
                detectVerticalDragGestures(
                    onDragStart = {
                        totalVerticalDrag = 0f
                    },
                    onVerticalDrag = { _, dragAmount ->
                        totalVerticalDrag += dragAmount
                    },
                    onDragEnd = {
                        if (totalVerticalDrag < -60f) {
                            showChannelPanel = true
                        } else if (totalVerticalDrag > 60f) {
                            showChannelPanel = false
                        }
                        totalVerticalDrag = 0f
                    },
                    onDragCancel = {
                        totalVerticalDrag = 0f
                    }
                )
            }
            .pointerInput(categoryChannels, currentChannel.id) {
                // The pointerInput keys restart this detector when the list or the current channel
                // changes, so the end handler always works with the current list.
                detectHorizontalDragGestures(
                    onDragStart = {
                        totalHorizontalDrag = 0f
                    },
                    onHorizontalDrag = { _, dragAmount ->
                        totalHorizontalDrag += dragAmount
                    },
                    onDragEnd = {
                        if (categoryChannels.size > 1) {
                            val currentIndex = categoryChannels.indexOfFirst { it.id == currentChannel.id }
                            if (currentIndex >= 0) {
                                when {
                                    // A leftward swipe of more than 80 px moves to the next
                                    // channel and wraps around: in a list of 5 at index 4, the
                                    // next index is 5, which becomes 0.
                                    totalHorizontalDrag < -80f -> {
                                        val nextIndex = (currentIndex + 1).let { index ->
                                            if (index >= categoryChannels.size) 0 else index
                                        }
                                        val nextChannel = categoryChannels[nextIndex]
                                        currentChannel = nextChannel
                                        // The local state is set before the caller is notified, so
                                        // the channel.id effect triggered by onChannelChange finds
                                        // matching ids and does not play the stream again.
                                        controller.play(nextChannel.streamUrl)
                                        onChannelChange(nextChannel)
                                        showChannelPanel = false
                                    }
                                    // A rightward swipe of more than 80 px moves back and wraps
                                    // around: at index 0 the previous index is lastIndex, which is
                                    // 4 for a list of 5.
                                    totalHorizontalDrag > 80f -> {
                                        val prevIndex = (currentIndex - 1).let { index ->
                                            if (index < 0) categoryChannels.lastIndex else index
                                        }
                                        val previousChannel = categoryChannels[prevIndex]
                                        currentChannel = previousChannel
                                        controller.play(previousChannel.streamUrl)
                                        onChannelChange(previousChannel)
                                        showChannelPanel = false
                                    }
                                }
                            }
                        }
                        totalHorizontalDrag = 0f
                    },
                    onDragCancel = {
                        totalHorizontalDrag = 0f
                    }
                )
            }
    ) {
        // The factory builds the PlayerView once and binds it to the controller's player; update
        // binds the player and resize mode again on each recomposition.
        AndroidView(
            factory = { viewContext ->
                PlayerView(viewContext).apply {
                    player = controller.exoPlayer
                    useController = true
                    controllerAutoShow = true
                    controllerHideOnTouch = true
                    // The built-in controls hide after 3 seconds, and their next and previous
                    // buttons are hidden; channel switching happens through swipes and the panel
                    // instead.
                    controllerShowTimeoutMs = 3_000
                    setShowNextButton(false)
                    setShowPreviousButton(false)
                    resizeMode =
                        AspectRatioFrameLayout.RESIZE_MODE_FIT
                    layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                }
            },
            modifier = Modifier.fillMaxSize(),
            update = { playerView ->
                playerView.player = controller.exoPlayer
                playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
            }
        )

        // These overlays are drawn above the video because of their order in the Box, and any
        // other state draws nothing. Copying the state into a local val lets smart casts read
        // attempt and message.
        when (val state = playbackState) {
            PlaybackState.Buffering -> {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = MaterialTheme.colorScheme.primary)
                }
            }

            is PlaybackState.Reconnecting -> {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text(
                        text = "Ponovno povezivanje...\nPokušaj ${state.attempt} / ${state.maxAttempts}",
                        color = Color.White
                    )
                }
            }

            is PlaybackState.Error -> {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text(
                        text = "Greška pri reprodukciji\n\n${state.message}",
                        color = Color.White
                    )
                }
            }

            else -> Unit
        }

        // The panel slides in and out by its own full height from the bottom edge while fading.
        AnimatedVisibility(
            visible = showChannelPanel,
            modifier = Modifier.align(Alignment.BottomCenter),
            enter = slideInVertically(initialOffsetY = { it }) + fadeIn(),
            exit = slideOutVertically(targetOffsetY = { it }) + fadeOut()
        ) {
            PlayerChannelBackground {
                PlayerChannelOverlay(
                    channels = categoryChannels,
                    currentChannel = currentChannel,
                    onChannelSelected = { selectedChannel ->
                        if (selectedChannel.id == currentChannel.id) {
                            showChannelPanel = false
                        } else {
                            currentChannel = selectedChannel
                            controller.play(selectedChannel.streamUrl)
                            onChannelChange(selectedChannel)
                            showChannelPanel = false
                        }
                    }
                )
            }
        }
    }
}
