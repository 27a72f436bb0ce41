/*
 * Plays a video-on-demand stream full screen on a TV and is driven entirely by remote-control
 * keys. TvVodPlayerScreen keeps all UI state in remembered holders and starts playback through the
 * controller. It polls the player twice a second for position and duration, and a player listener
 * fills the audio and subtitle lists. One key handler on the focused root Box sends D-pad and
 * media keys to the open track popup, to the seven-button control bar, or, when the overlay is
 * hidden, to direct seeking and episode changes. The top-level helpers below do the player work
 * and write to the same state holders the screen passes them, so the overlay and popup redraw from
 * that state.
 */
package com.example.cyravio.tv.vod

import android.app.Activity
import android.view.ViewGroup
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.media3.common.C
import androidx.media3.common.Player
import androidx.media3.common.Tracks
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import com.cyravio.core.domain.model.VodTrack
import com.cyravio.core.player.CyraVioController
import com.cyravio.core.player.PlayerSubtitle
import kotlinx.coroutines.delay

/**
 * Full-screen player for one stream: title, subtitle and episode data come in, and previous, next
 * and back actions go out through the callbacks. hasPrevious and hasNext decide whether Left and
 * Right skip episodes while the overlay is hidden, and whether the matching buttons are enabled.
 * extras is accepted but not read here.
 */
@Composable
fun TvVodPlayerScreen(
    streamUrl: String,
    title: String,
    subtitles: List<VodTrack> = emptyList(),
    extras: List<VodTrack> = emptyList(),
    episode: Int? = null,
    episodeCount: Int? = null,
    hasPrevious: Boolean = false,
    hasNext: Boolean = false,
    onPrevious: () -> Unit = {},
    onNext: () -> Unit = {},
    onBack: () -> Unit
) {
    val context = LocalContext.current
    // Null when the context is not an Activity; the fullscreen effect below then does nothing.
    val activity = context as? Activity
    // Keep a stable controller per stream.
    val controller = remember(streamUrl) { CyraVioController(context) }

    // Overlay starts visible, so the auto-hide timer below hides it after 5 s unless keys keep it
    // busy.
    val controlsVisible       = remember { mutableStateOf(true) }
    val popup                 = remember { mutableStateOf(TvVodPopup.NONE) }
    // Index into the seven control buttons, 0..6, in the order they are drawn: previous, -10s,
    // play/pause, +10s, next, audio, subtitles. It starts at 2 so play/pause has the focus ring
    // first. executeSelectedControl uses the same numbering.
    val selectedControlIndex  = remember { mutableIntStateOf(2) }
    // Focused row inside the open popup. For the subtitle popup, row 0 is the extra "off" entry,
    // so real track i sits at row i + 1.
    val popupFocusedIndex     = remember { mutableIntStateOf(0) }
    // Position, duration, play flag and track lists are copies of player state for drawing; the
    // poll loop and the listener below keep them current.
    val position              = remember { mutableLongStateOf(0L) }
    val durationState         = remember { mutableLongStateOf(0L) }
    val isPlaying             = remember { mutableStateOf(false) }
    val audioTracks           = remember { mutableStateOf(emptyList<TvTrackItem>()) }
    val subtitleTracks        = remember { mutableStateOf(emptyList<TvTrackItem>()) }

    val internalFocusRequester = remember { FocusRequester() }

    // Recomputed only when the subtitles list changes. Tracks whose url is null or blank after
    // trimming are dropped, and a blank language or name becomes null, so the controller gets only
    // usable entries.
    val vodSubtitles = remember(subtitles) {
        subtitles.mapNotNull { track ->
            val url = track.url?.trim()?.takeIf { it.isNotEmpty() } ?: return@mapNotNull null
            val language = track.language?.trim()?.takeIf { it.isNotEmpty() }
            val label = track.name?.trim()?.takeIf { it.isNotEmpty() }
            PlayerSubtitle(
                url = url,
                language = language,
                name = label
            )
        }
    }

    // Pokreni video kad se promeni URL, kontroler ili titlovi.
    LaunchedEffect(controller, streamUrl, vodSubtitles) {
        // Runs again whenever the controller, URL or the filtered subtitle list changes; a new
        // subtitle list restarts play on the same controller.
        controller.play(streamUrl = streamUrl, subtitles = vodSubtitles)
    }
    // Released only once it leaves, for a new stream URL or with the screen; new subtitles keep it.
    DisposableEffect(controller) { ControllerDisposableEffect(controller) }

    // Fullscreen — sakrij sistemske trake.
    DisposableEffect(activity) {
        // Nothing is hidden when there is no Activity, and onDispose then skips the restore as
        // well.
        if (activity != null) {
            val window = activity.window

            val insetsController = WindowCompat.getInsetsController(
                window,
                window.decorView
            )

            // With this behavior a swipe shows the bars only briefly, and they hide again by
            // themselves.
            insetsController.systemBarsBehavior =
                WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE

            insetsController.hide(WindowInsetsCompat.Type.systemBars())
        }

        // Shows the bars again when the screen leaves or the activity changes, so the rest of the
        // app is not left without them.
        onDispose {
            if (activity != null) {
                val window = activity.window
                val insetsController = WindowCompat.getInsetsController(
                    window,
                    window.decorView
                )

                insetsController.show(WindowInsetsCompat.Type.systemBars())
            }
        }
    }

    // Poll loop tied to the controller; it is cancelled and restarted with a new controller. It
    // updates every 500 ms because position changes without any listener callback.
    LaunchedEffect(controller) {
        while (true) {
            position.longValue = controller.exoPlayer.currentPosition.coerceAtLeast(0L)
            val duration = controller.exoPlayer.duration
            // An unknown duration comes back as a non-positive value (C.TIME_UNSET). It is stored
            // as 0, which the progress bar, time label and seek treat as "no known length".
            durationState.longValue = if (duration > 0) duration else 0L
            isPlaying.value = controller.exoPlayer.isPlaying
            delay(500)
        }
    }

    // Listener added per controller and removed in onDispose, so an old controller's player never
    // writes into this screen's state.
    DisposableEffect(controller) {
        val listener = object : Player.Listener {
            override fun onTracksChanged(tracks: Tracks) {
                updateTvTracks(audioTracks, subtitleTracks, tracks)
            }
            override fun onIsPlayingChanged(playing: Boolean) {
                isPlaying.value = playing
            }
        }
        controller.exoPlayer.addListener(listener)
        // Seeds the lists right away, since the tracks may already be known before any
        // onTracksChanged arrives.
        updateTvTracks(audioTracks, subtitleTracks, controller.exoPlayer.currentTracks)
        onDispose { controller.exoPlayer.removeListener(listener) }
    }

    // Keyed on visibility, popup and selected button, so any change to them cancels and restarts
    // the 5 s countdown. Moving between buttons keeps the overlay up, but a key that changes none
    // of them (Up/Down with the overlay shown) does not reset the countdown. While a popup is open
    // nothing is hidden.
    LaunchedEffect(controlsVisible.value, popup.value, selectedControlIndex.intValue) {
        if (controlsVisible.value && popup.value == TvVodPopup.NONE) {
            delay(5_000)
            controlsVisible.value = false
        }
    }

    // The root Box must hold focus to receive the key events below. Focus is asked for once, 250
    // ms after the first composition.
    LaunchedEffect(Unit) {
        delay(250)
        internalFocusRequester.requestFocus()
    }

    // System back follows the same order as the Back key branch below: close the popup, then hide
    // the overlay, and only then leave through onBack.
    BackHandler {
        if (popup.value != TvVodPopup.NONE) {
            popup.value = TvVodPopup.NONE
            return@BackHandler
        }

        if (controlsVisible.value) {
            controlsVisible.value = false
            return@BackHandler
        }

        onBack()
    }

    val keyModifier = Modifier
        .fillMaxSize()
        .background(Color.Black)
        .focusRequester(internalFocusRequester)
        .focusable()
        .onPreviewKeyEvent { keyEvent ->
            if (keyEvent.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false

            when (keyEvent.key) {
                // Always consumed. Each press undoes one layer: popup first, then the overlay,
                // then the screen.
                Key.Back -> {
                    when {
                        popup.value != TvVodPopup.NONE -> {
                            popup.value = TvVodPopup.NONE
                        }

                        controlsVisible.value -> {
                            controlsVisible.value = false
                        }

                        else -> {
                            onBack()
                        }
                    }
                    true
                }

                Key.DirectionUp -> {
                    when {
                        popup.value != TvVodPopup.NONE -> {
                            // The subtitle popup has one more row than there are tracks because of
                            // the "off" entry at row 0.
                            val size = when (popup.value) {
                                TvVodPopup.AUDIO      -> audioTracks.value.size
                                TvVodPopup.SUBTITLES  -> subtitleTracks.value.size + 1
                                TvVodPopup.NONE       -> 0
                            }
                            // Clamped at the top row. With 3 rows and focus on 0, Up keeps it at
                            // 0.
                            if (size > 0) popupFocusedIndex.intValue = (popupFocusedIndex.intValue - 1).coerceAtLeast(0)
                        }

                        // With the overlay hidden, Up only shows it. With the overlay shown and no
                        // popup, Up does nothing but is still consumed.
                        !controlsVisible.value -> {
                            controlsVisible.value = true
                        }

                        else -> Unit
                    }
                    true
                }

                Key.DirectionDown -> {
                    when {
                        popup.value != TvVodPopup.NONE -> {
                            val size = when (popup.value) {
                                TvVodPopup.AUDIO      -> audioTracks.value.size
                                TvVodPopup.SUBTITLES  -> subtitleTracks.value.size + 1
                                TvVodPopup.NONE       -> 0
                            }
                            // Clamped at the last row. With 3 subtitle rows (2 tracks + off) and
                            // focus on 2, Down keeps it at 2. size > 0 keeps an empty audio list
                            // from setting the index to -1.
                            if (size > 0) popupFocusedIndex.intValue = (popupFocusedIndex.intValue + 1).coerceAtMost(size - 1)
                        }

                        !controlsVisible.value -> {
                            controlsVisible.value = true
                        }

                        else -> Unit
                    }
                    true
                }

                Key.DirectionLeft -> {
                    when {
                        // Left and Right are ignored while a popup is open; only Up and Down move
                        // in it.
                        popup.value != TvVodPopup.NONE -> Unit

                        controlsVisible.value -> {
                            // Clamped at 0. Disabled buttons can still take focus;
                            // executeSelectedControl then ignores them.
                            selectedControlIndex.intValue = (selectedControlIndex.intValue - 1).coerceAtLeast(0)
                        }

                        // With the overlay hidden, Left goes to the previous episode when there is
                        // one, and otherwise jumps back 60 s without showing the overlay.
                        hasPrevious -> {
                            onPrevious()
                        }

                        else -> {
                            seek(controller, durationState, -60_000L)
                            controlsVisible.value = false
                        }
                    }
                    true
                }

                Key.DirectionRight -> {
                    when {
                        popup.value != TvVodPopup.NONE -> Unit

                        controlsVisible.value -> {
                            // Upper bound 6 is the subtitles button, the last of the seven.
                            selectedControlIndex.intValue = (selectedControlIndex.intValue + 1).coerceAtMost(6)
                        }

                        // Mirror of Left: next episode if there is one, or else a 60 s jump
                        // forward that keeps the overlay hidden.
                        hasNext -> {
                            onNext()
                        }

                        else -> {
                            seek(controller, durationState, 60_000L)
                            controlsVisible.value = false
                        }
                    }
                    true
                }

                // Confirm applies the focused popup row when a popup is open. Otherwise it runs
                // the focused control button, even if the overlay is hidden at that moment.
                Key.DirectionCenter, Key.Enter, Key.NumPadEnter -> {
                    when {
                        popup.value == TvVodPopup.AUDIO -> {
                            applyAudioTrack(controller, audioTracks, popup, controlsVisible, popupFocusedIndex.intValue)
                        }

                        popup.value == TvVodPopup.SUBTITLES -> {
                            applySubtitleTrack(controller, popup, controlsVisible, subtitleTracks, popupFocusedIndex.intValue)
                        }

                        else -> {
                            executeSelectedControl(
                                selectedIndex = selectedControlIndex.intValue,
                                hasPrevious = hasPrevious,
                                onPrevious = onPrevious,
                                hasNext = hasNext,
                                onNext = onNext,
                                controller = controller,
                                duration = durationState,
                                isPlaying = isPlaying,
                                controlsVisible = controlsVisible,
                                popup = popup,
                                audioTracks = audioTracks,
                                popupFocusedIndex = popupFocusedIndex,
                                subtitleTracks = subtitleTracks
                            )
                        }
                    }
                    true
                }

                // Media keys act at once, whatever the popup or focus, and show the overlay so the
                // result can be seen.
                Key.MediaPlayPause -> {
                    togglePlayPause(controller, isPlaying)
                    controlsVisible.value = true
                    true
                }

                // Fast-forward and rewind step 30 s, unlike the 60 s D-pad jumps and the 10 s
                // buttons.
                Key.MediaFastForward -> {
                    seek(controller, durationState, 30_000L)
                    controlsVisible.value = true
                    true
                }

                Key.MediaRewind -> {
                    seek(controller, durationState, -30_000L)
                    controlsVisible.value = true
                    true
                }

                else -> false
            }
        }

    Box(
        modifier = keyModifier
    ) {
        AndroidView(
            factory = { ctx ->
                PlayerView(ctx).apply {
                    // useController = false turns off PlayerView's own controls; this screen draws
                    // its overlay in Compose and takes keys itself.
                    player = controller.exoPlayer
                    useController = false
                    resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
                    layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                }
            },
            update = { view ->
                view.player = controller.exoPlayer
            },
            modifier = Modifier.fillMaxSize()
        )

        // Overlay tree exists only while visible; the poll loop still updates position when it is
        // hidden.
        if (controlsVisible.value) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.16f))
            ) {
                Column(
                    modifier = Modifier
                        .align(Alignment.TopStart)
                        .padding(start = 42.dp, end = 42.dp, top = 34.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        title,
                        color = Color.White,
                        fontSize = 25.sp,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                    // The episode line shows only when episode is set, with "/ count" added when
                    // episodeCount is also known, e.g. "Epizoda 3 / 10".
                    if (episode != null) {
                        Spacer(Modifier.height(5.dp))
                        Text(
                            text = if (episodeCount != null) "Epizoda $episode / $episodeCount" else "Epizoda $episode",
                            color = Color.White.copy(alpha = 0.75f),
                            fontSize = 15.sp
                        )
                    }
                }

                Column(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .fillMaxWidth()
                        .background(Color.Black.copy(alpha = 0.72f))
                        .padding(horizontal = 46.dp, vertical = 22.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Elapsed time, bar and total time. A zero duration shows "00:00" and an empty
                    // bar.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start
                    ) {
                        Text(
                            text = formatVodTime(position.longValue),
                            color = Color.White,
                            fontSize = 14.sp
                        )
                        Spacer(Modifier.width(14.dp))
                        TvVodProgressBar(
                            position = position.longValue,
                            duration = durationState.longValue,
                            modifier = Modifier.weight(1f)
                        )
                        Spacer(Modifier.width(14.dp))
                        Text(
                            text = formatVodTime(durationState.longValue),
                            color = Color.White,
                            fontSize = 14.sp
                        )
                    }

                    Spacer(Modifier.height(20.dp))

                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Each button's focused flag compares against its fixed index. These
                        // indices must stay in step with executeSelectedControl and with the clamp
                        // of 6 in the Right key branch.
                        TvVodControlButton(
                            focused = selectedControlIndex.intValue == 0,
                            label = "Prethodno",
                            enabled = hasPrevious
                        ) { TvVodPreviousIcon() }

                        TvVodControlSpacer()

                        TvVodControlButton(
                            focused = selectedControlIndex.intValue == 1,
                            label = "-10s"
                        ) { TvVodSkipBackIcon() }

                        TvVodControlSpacer()

                        // Label and glyph follow isPlaying, so the button names the action that
                        // play/pause will take.
                        TvVodControlButton(
                            focused = selectedControlIndex.intValue == 2,
                            label = if (isPlaying.value) "Pauza" else "Pusti"
                        ) {
                            Text(
                                text = if (isPlaying.value) "Ⅱ" else "▶",
                                color = Color.White,
                                fontSize = 22.sp,
                                fontWeight = FontWeight.Bold
                            )
                        }

                        TvVodControlSpacer()

                        TvVodControlButton(
                            focused = selectedControlIndex.intValue == 3,
                            label = "+10s"
                        ) { TvVodSkipForwardIcon() }

                        TvVodControlSpacer()

                        TvVodControlButton(
                            focused = selectedControlIndex.intValue == 4,
                            label = "Sledeće",
                            enabled = hasNext
                        ) { TvVodNextIcon() }

                        TvVodControlSpacer()

                        // Audio and subtitle buttons are shown as disabled while the player
                        // reports no tracks of that type.
                        TvVodControlButton(
                            focused = selectedControlIndex.intValue == 5,
                            label = "Audio",
                            enabled = audioTracks.value.isNotEmpty()
                        ) { TvVodAudioIcon() }

                        TvVodControlSpacer()

                        TvVodControlButton(
                            focused = selectedControlIndex.intValue == 6,
                            label = "Titlovi",
                            enabled = subtitleTracks.value.isNotEmpty()
                        ) { TvVodSubtitlesIcon() }
                    }
                }
            }
        }

        // The popup list is built from the current track state on each recomposition, so a track
        // change redraws it while open.
        if (popup.value != TvVodPopup.NONE) {
            val items = when (popup.value) {
                TvVodPopup.AUDIO -> audioTracks.value
                TvVodPopup.SUBTITLES -> {
                    // The "off" entry gets the check mark when no subtitle track is selected, so
                    // exactly one row is marked in that case.
                    val disabledSelected = subtitleTracks.value.none { it.selected }
                    listOf(TvTrackItem("Isključeno", null, disabledSelected)) + subtitleTracks.value
                }
                TvVodPopup.NONE -> emptyList()
            }

            TvVodTrackPopup(
                title = when (popup.value) {
                    TvVodPopup.AUDIO -> "Audio"
                    TvVodPopup.SUBTITLES -> "Titlovi / CC"
                    TvVodPopup.NONE -> ""
                },
                items = items,
                selectedIndex = popupFocusedIndex.intValue
            )
        }
    }
}

/**
 * One bar button: a 62×50 dp tile with its icon, and the label under it.
 */
@Composable
private fun TvVodControlButton(
    focused: Boolean,
    label: String,
    enabled: Boolean = true,
    icon: @Composable () -> Unit
) {
    // Disabled wins over focused: a disabled but focused button keeps the dim fill but still draws
    // the orange border.
    val background = if (!enabled) Color.White.copy(alpha = 0.06f) else if (focused) Color.White.copy(alpha = 0.19f) else Color.White.copy(alpha = 0.10f)
    // Unfocused buttons get a 0 dp transparent border, so the tile size stays the same whether
    // focused or not.
    val border = if (focused) Color(0xFFFF7A00) else Color.Transparent

    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Box(
            modifier = Modifier
                .width(62.dp)
                .height(50.dp)
                .background(background, RoundedCornerShape(10.dp))
                .border(
                    width = if (focused) 2.dp else 0.dp,
                    color = border,
                    shape = RoundedCornerShape(10.dp)
                ),
            contentAlignment = Alignment.Center
        ) {
            icon()
        }
        Spacer(Modifier.height(6.dp))
        Text(
            text = label,
            color = if (enabled) Color.White else Color.White.copy(alpha = 0.35f),
            fontSize = 12.sp
        )
    }
}

/**
 * Horizontal bar filled by position / duration.
 */
@Composable
private fun TvVodProgressBar(
    position: Long,
    duration: Long,
    modifier: Modifier = Modifier
) {
    // Ratio clamped to 0..1 and 0 for unknown length. For example 30_000 / 120_000 gives 0.25, a
    // quarter-width fill; a position past the end still fills only the full width.
    val progress = if (duration > 0) (position.toFloat() / duration.toFloat()).coerceIn(0f, 1f) else 0f

    Box(
        modifier = modifier
            .height(6.dp)
            .background(Color.White.copy(alpha = 0.22f), RoundedCornerShape(99.dp))
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth(progress)
                .height(6.dp)
                .background(Color(0xFFFF7A00), RoundedCornerShape(99.dp))
        )
    }
}

/**
 * Track list panel on the right over a dimmed screen. It only draws; row focus and applying a
 * choice are handled by the key handler in TvVodPlayerScreen.
 */
@Composable
private fun TvVodTrackPopup(
    title: String,
    items: List<TvTrackItem>,
    selectedIndex: Int
) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.48f))
    ) {
        Column(
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .padding(end = 46.dp)
                .width(340.dp)
                .background(Color(0xEE151515), RoundedCornerShape(16.dp))
                .padding(18.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                title,
                color = Color.White,
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold
            )
            Spacer(Modifier.height(14.dp))

            // An empty list shows a notice instead of rows; Up and Down do nothing then because
            // the size is 0.
            if (items.isEmpty()) {
                Text(
                    text = "Nema dostupnih opcija.",
                    color = Color.White.copy(alpha = 0.65f),
                    fontSize = 15.sp
                )
            } else {
                // selectedIndex marks the row with key focus (bigger bold text and an orange
                // frame). item.selected adds the check mark for the track the player is actually
                // using; the two can differ.
                items.forEachIndexed { index, item ->
                    val focused = index == selectedIndex
                    val mark = if (item.selected) "  ✓" else ""
                    Text(
                        text = "${item.label}$mark",
                        color = Color.White,
                        fontSize = if (focused) 18.sp else 16.sp,
                        fontWeight = if (focused) FontWeight.Bold else FontWeight.Normal,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(
                                if (focused) Color(0x33FF7A00) else Color.Transparent,
                                RoundedCornerShape(8.dp)
                            )
                            .border(
                                width = if (focused) 2.dp else 0.dp,
                                color = if (focused) Color(0xFFFF7A00) else Color.Transparent,
                                shape = RoundedCornerShape(8.dp)
                            )
                            .padding(horizontal = 14.dp, vertical = 11.dp)
                    )
                    // Gap only between rows, not after the last one.
                    if (index != items.lastIndex) Spacer(Modifier.height(6.dp))
                }
            }
        }
    }
}

@Composable
private fun TvVodControlSpacer() { Spacer(Modifier.width(14.dp)) }

/**
 * Formats milliseconds as mm:ss, or h:mm:ss from one hour up. For example 65_000 gives "01:05" and
 * 3_725_000 gives 3725 s, that is 1 h 2 min 5 s, so "1:02:05". Zero or negative shows "00:00".
 */
private fun formatVodTime(ms: Long): String {
    if (ms <= 0L) return "00:00"
    val totalSeconds = ms / 1_000
    val h = totalSeconds / 3_600
    val m = (totalSeconds % 3_600) / 60
    val s = totalSeconds % 60
    return if (h > 0) "%d:%02d:%02d".format(h, m, s)
    else "%02d:%02d".format(m, s)
}

/**
 * Rebuilds both track lists from a player Tracks snapshot and replaces the state values whole,
 * keeping the player's selected flag on each item.
 */
internal fun updateTvTracks(
    audioState: MutableState<List<TvTrackItem>>,
    subtitleState: MutableState<List<TvTrackItem>>,
    tracks: Tracks
) {
    val audio = mutableListOf<TvTrackItem>()
    val subtitle = mutableListOf<TvTrackItem>()

    tracks.groups.forEach { group ->
        when (group.type) {
            C.TRACK_TYPE_AUDIO -> {
                for (i in 0 until group.length) {
                    val format = group.getTrackFormat(i)
                    // A language of "und" in any letter case is treated as no language.
                    val language = format.language?.takeIf { !it.equals("und", true) }
                    // Audio labels put the language before the format label. The fallback number
                    // counts audio items collected so far across all groups, e.g. the third
                    // unnamed track becomes "Audio 3".
                    val label = language ?: format.label ?: "Audio ${audio.size + 1}"
                    audio.add(TvTrackItem(label = label, language = language, selected = group.isTrackSelected(i)))
                }
            }
            C.TRACK_TYPE_TEXT -> {
                for (i in 0 until group.length) {
                    val format = group.getTrackFormat(i)
                    val language = format.language?.takeIf { !it.equals("und", true) }
                    // Subtitle labels put the format label before the language, the reverse of
                    // audio. Unnamed ones are numbered in the same way.
                    val label = format.label ?: language ?: "Prevod ${subtitle.size + 1}"
                    subtitle.add(TvTrackItem(label = label, language = language, selected = group.isTrackSelected(i)))
                }
            }
        }
    }

    // Duplicates are dropped by language plus label, keeping the first one. A null language takes
    // part as the text "null", so "null|Audio 1" and "en|Audio 1" stay separate.
    audioState.value = audio.distinctBy { it.language + "|" + it.label }
    subtitleState.value = subtitle.distinctBy { it.language + "|" + it.label }
}

/**
 * Seeks by deltaMs from the player's own current position, not from the polled value. For example
 * 20_000 with -60_000 gives -40_000, so the seek goes to 0. An upper clamp to duration is applied
 * only when the duration is known (> 0).
 */
internal fun seek(controller: CyraVioController, duration: MutableLongState, deltaMs: Long) {
    val target = (controller.exoPlayer.currentPosition + deltaMs).coerceAtLeast(0L)
    val limited = if (duration.longValue > 0) target.coerceAtMost(duration.longValue) else target
    controller.exoPlayer.seekTo(limited)
}

/**
 * The flag is read back from the player after the call instead of being flipped by hand. The
 * listener and poll loop also keep it current.
 */
internal fun togglePlayPause(controller: CyraVioController, isPlaying: MutableState<Boolean>) {
    if (controller.exoPlayer.isPlaying) controller.exoPlayer.pause() else controller.exoPlayer.play()
    isPlaying.value = controller.exoPlayer.isPlaying
}

/**
 * Applies a row from the audio popup. It changes the preferred audio language and leaves the
 * actual track choice to the player's track selection.
 */
internal fun applyAudioTrack(
    controller: CyraVioController,
    audioTracks: MutableState<List<TvTrackItem>>,
    popup: MutableState<TvVodPopup>,
    controlsVisible: MutableState<Boolean>,
    index: Int
) {
    // An index out of range returns at once and leaves the popup open.
    val selected = audioTracks.value.getOrNull(index) ?: return

    // An item without a language changes no parameters, but the popup still closes below.
    if (!selected.language.isNullOrBlank()) {
        controller.exoPlayer.trackSelectionParameters = controller.exoPlayer.trackSelectionParameters
            .buildUpon()
            .setPreferredAudioLanguage(selected.language)
            .build()
    }

    popup.value = TvVodPopup.NONE
    controlsVisible.value = true
}

/**
 * Applies a row from the subtitle popup. Row 0 turns off the text track type; row n picks track n
 * - 1.
 */
internal fun applySubtitleTrack(
    controller: CyraVioController,
    popup: MutableState<TvVodPopup>,
    controlsVisible: MutableState<Boolean>,
    subtitleTracks: MutableState<List<TvTrackItem>>,
    index: Int
) {
    if (index == 0) {
        // Turning text off keeps the other track selection parameters as they are, since they are
        // copied through buildUpon.
        controller.exoPlayer.trackSelectionParameters = controller.exoPlayer.trackSelectionParameters
            .buildUpon()
            .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true)
            .build()

        popup.value = TvVodPopup.NONE
        controlsVisible.value = true
        return
    }

    val subtitleIndex = index - 1
    // A row past the end returns without closing the popup.
    val selected = subtitleTracks.value.getOrNull(subtitleIndex) ?: return

    // Text is turned back on first, so a track chosen after "off" can show again.
    val selection = controller.exoPlayer.trackSelectionParameters
        .buildUpon()
        .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)

    // Only language is passed to the player. Tracks that share a language, or have none, keep
    // whatever text track the player picks.
    if (!selected.language.isNullOrBlank()) {
        selection.setPreferredTextLanguage(selected.language)
    }

    controller.exoPlayer.trackSelectionParameters = selection.build()

    popup.value = TvVodPopup.NONE
    controlsVisible.value = true
}

/**
 * Runs the control-bar button at selectedIndex (0..6, in the bar's order). Any other index does
 * nothing.
 */
internal fun executeSelectedControl(
    selectedIndex: Int,
    hasPrevious: Boolean,
    onPrevious: () -> Unit,
    hasNext: Boolean,
    onNext: () -> Unit,
    controller: CyraVioController,
    duration: MutableLongState,
    isPlaying: MutableState<Boolean>,
    controlsVisible: MutableState<Boolean>,
    popup: MutableState<TvVodPopup>,
    audioTracks: MutableState<List<TvTrackItem>>,
    popupFocusedIndex: MutableIntState,
    subtitleTracks: MutableState<List<TvTrackItem>>
) {
    when (selectedIndex) {
        // Previous and next do nothing while disabled, matching the dimmed buttons.
        0 -> if (hasPrevious) onPrevious()
        // Buttons step 10 s, matching their "-10s" and "+10s" labels.
        1 -> seek(controller, duration, -10_000L)
        2 -> togglePlayPause(controller, isPlaying)
        3 -> seek(controller, duration, 10_000L)
        4 -> if (hasNext) onNext()
        5 -> {
            controlsVisible.value = true
            popup.value = TvVodPopup.AUDIO
            // Opens the audio popup with focus on the track now in use, or on row 0 if none is
            // marked.
            popupFocusedIndex.intValue = audioTracks.value.indexOfFirst { it.selected }.takeIf { it >= 0 } ?: 0
        }
        6 -> {
            controlsVisible.value = true
            popup.value = TvVodPopup.SUBTITLES
            val selectedSubtitle = subtitleTracks.value.indexOfFirst { it.selected }
            // Subtitle rows are shifted by one for the "off" entry: selected track 1 gets row 2,
            // and with none selected focus lands on "off" at row 0.
            popupFocusedIndex.intValue = if (selectedSubtitle >= 0) selectedSubtitle + 1 else 0
        }
    }
}
