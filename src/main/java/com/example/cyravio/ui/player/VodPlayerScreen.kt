/*
 * Plays a VOD stream in a full-screen Media3 PlayerView and keeps the viewer's display and
 * subtitle choices across sessions. Settings are read once from PlayerPreferences into Compose
 * state. That state drives the view's resize mode and caption style, and each change made in the
 * settings panel is written back to preferences. A controller built per stream URL is started in
 * one effect and watched by a track listener that records the chosen subtitle language. Its
 * playback state drives the move to the next episode and the reconnect and error messages, while a
 * separate effect hides the system bars in landscape.
 */
package com.example.cyravio.ui.player

import android.app.Activity
import android.content.res.Configuration
import android.view.ViewGroup
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.zIndex
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.media3.common.C
import androidx.media3.common.Player
import androidx.media3.common.Tracks
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.CaptionStyleCompat
import androidx.media3.ui.PlayerView
import com.example.cyravio.data.preferences.PlayerPreferences
import com.cyravio.core.domain.model.VodTrack
import com.cyravio.core.player.CyraVioController
import com.cyravio.core.player.PlaybackState
import com.cyravio.core.player.PlayerSubtitle

/**
 * hasNext and onNext together decide what happens when playback ends, and onBack runs only when
 * the settings overlay is already closed.
 */
@Composable
fun VodPlayerScreen(
    streamUrl: String,
    title: String,
    subtitleTracks: List<VodTrack> = emptyList(),
    audioTracks: List<VodTrack> = emptyList(),

    @Suppress("UNUSED_PARAMETER")
    episode: Int? = null,
    episodeCount: Int? = null,
    @Suppress("UNUSED_PARAMETER")
    hasPrevious: Boolean = false,
    hasNext: Boolean = false,

    @Suppress("UNUSED_PARAMETER")
    onPrevious: () -> Unit = {},
    onNext: () -> Unit = {},

    onBack: () -> Unit
) {
    val context = LocalContext.current
    // Null when the context is not an Activity, in which case the system-bar effect below does
    // nothing.
    val activity = context as? Activity
    val configuration = LocalConfiguration.current
    // Read from the current configuration, so rotating recomposes and re-keys the system-bar
    // effect.
    val isLandscape =
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    // Remembered without keys, so one preferences object serves the whole time the screen is
    // shown, both for the initial reads below and for the writes on change.
    val playerPreferences =
        remember { PlayerPreferences(context) }

    // The stored value is the enum name, and a null or unknown name falls back to FIT. For
    // example, "ZOOM" gives ZOOM while "zoom" gives FIT, because the match is case-sensitive.
    val videoDisplayMode =
        remember {
            mutableStateOf(
                when (playerPreferences.videoDisplayMode) {
                    VideoDisplayMode.FILL.name -> VideoDisplayMode.FILL
                    VideoDisplayMode.ZOOM.name -> VideoDisplayMode.ZOOM
                    else -> VideoDisplayMode.FIT
                }
            )
        }

    // Seeded from preferences only on first composition; after that the settings panel updates
    // this state and the preference together.
    val subtitleTextSize =
        remember {
            mutableStateOf(playerPreferences.subtitleTextSize)
        }

    val subtitleBottomPadding =
        remember {
            mutableStateOf(playerPreferences.subtitleBottomPadding)
        }

    // Colours are stored as ARGB ints and wrapped in Color here; the panel writes them back with
    // toArgb.
    val subtitleForeground =
        remember {
            mutableStateOf(Color(playerPreferences.subtitleForeground))
        }

    val subtitleBackground =
        remember {
            mutableStateOf(Color(playerPreferences.subtitleBackground))
        }

    // True while the settings overlay is shown; the back handler and the scrim both clear it.
    val showSettings = remember { mutableStateOf(false) }

    // Keyed on streamUrl, so a new URL builds a fresh controller and player instead of reusing the
    // previous one.
    val controller =
        remember(streamUrl) {
            CyraVioController(context)
        }

    // Collected as Compose state, so the episode-advance effect and the status text react to each
    // playback state change.
    val state by controller.state.collectAsState()

    // Rebuilt only when the track list changes, which keeps the LaunchedEffect below from
    // restarting playback on every recomposition.
    val playerSubtitles = remember(subtitleTracks) {
        // A track whose URL is null or blank after trimming is dropped, and a blank language or
        // name becomes null. For example, URL " a.srt " with language "" gives url "a.srt" and
        // language null.
        subtitleTracks.mapNotNull { track ->
            val url = track.url
                ?.trim()
                ?.takeIf { it.isNotEmpty() }
                ?: return@mapNotNull null

            PlayerSubtitle(
                url = url,
                language = track.language?.trim()?.takeIf { it.isNotEmpty() },
                name = track.name?.trim()?.takeIf { it.isNotEmpty() }
            )
        }
    }

    // Released only once it leaves, so a controller replaced by a new stream URL is always freed,
    // and one whose subtitle list changes plays on.
    DisposableEffect(controller) {
        onDispose {
            controller.release()
        }
    }

    // Re-runs when the controller, URL or subtitle list changes.
    LaunchedEffect(controller, streamUrl, playerSubtitles) {

        controller.play(
    streamUrl = streamUrl,
    subtitles = playerSubtitles
)
        // Written by the track listener below, so a language picked during one stream becomes the
        // preference for the next one.
        val preferredSubtitleLanguage =
    playerPreferences.subtitleLanguage

// With no saved language, the track selection parameters are left unchanged; otherwise only the
// preferred text language is replaced.
if (!preferredSubtitleLanguage.isNullOrBlank()) {
    controller.exoPlayer
        .trackSelectionParameters = controller.exoPlayer
        .trackSelectionParameters
        .buildUpon()
        .setPreferredTextLanguage(
            preferredSubtitleLanguage
        )
        .build()
}
    }

  // Keyed on the controller, so each new controller's player gets its own listener, and the old
  // listener is removed on dispose.
  DisposableEffect(
    controller,
    playerPreferences
) {

    val trackListener = object : Player.Listener {

        override fun onTracksChanged(
            tracks: Tracks
        ) {

            // Walks every text track group, keeps only the selected tracks, and takes the first
            // language that is non-blank and not "und", the standard code for an undetermined
            // language.
            val selectedSubtitleLanguage =
                tracks.groups
                    .asSequence()
                    .filter { group ->
                        group.type == C.TRACK_TYPE_TEXT
                    }
                    .flatMap { group ->
                        (0 until group.length).asSequence().map { index ->
                            group to index
                        }
                    }
                    .filter { (group, index) ->
                        group.isTrackSelected(index)
                    }
                    .mapNotNull { (group, index) ->

                        group.getTrackFormat(index)
                            .language
                            ?.trim()
                            ?.takeIf {
                                it.isNotEmpty() &&
                                    !it.equals(
                                        "und",
                                        ignoreCase = true
                                    )
                            }
                    }
                    .firstOrNull()

            // When no subtitle is selected, or its language is unknown, the saved preference is
            // kept rather than cleared, so switching subtitles off does not forget the last
            // language.
            if (selectedSubtitleLanguage != null) {
                playerPreferences.subtitleLanguage =
                    selectedSubtitleLanguage
            }
        }
    }

    // Added directly to the controller's player; the matching removal on dispose keeps a replaced
    // controller's player from holding this listener.
    controller.exoPlayer
        .addListener(trackListener)

    onDispose {

        controller.exoPlayer
            .removeListener(trackListener)
    }
}

    // Re-runs whenever state changes, so onNext fires once on entering Ended when a next episode
    // exists, or if hasNext turns true while already Ended. With hasNext false, the screen stays
    // on the ended player.
    LaunchedEffect(state, streamUrl, hasNext) {

        if (state == PlaybackState.Ended && hasNext) {
            onNext()
        }
    }

    // Re-keyed on rotation: landscape hides the status and navigation bars for full-screen video,
    // and portrait shows them.
    DisposableEffect(activity, isLandscape) {

        if (activity != null) {

            val insetsController =
                WindowCompat.getInsetsController(
                    activity.window,
                    activity.window.decorView
                )

            // Hidden bars can still be brought back briefly by a swipe from the screen edge.
            insetsController.systemBarsBehavior =
                WindowInsetsControllerCompat
                    .BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE

            if (isLandscape) {
                insetsController.hide(
                    WindowInsetsCompat.Type.systemBars()
                )
            } else {
                insetsController.show(
                    WindowInsetsCompat.Type.systemBars()
                )
            }
        }

        // The bars are shown again on each dispose, both before a re-run after rotation and when
        // the screen leaves, so later screens never inherit the hidden state.
        onDispose {

            if (activity != null) {

                val insetsController =
                    WindowCompat.getInsetsController(
                        activity.window,
                        activity.window.decorView
                    )

                insetsController.show(
                    WindowInsetsCompat.Type.systemBars()
                )
            }
        }
    }

    // Back first closes the settings overlay and leaves the screen only when the overlay is
    // already closed.
    BackHandler {

        if (showSettings.value) {
            showSettings.value = false
        } else {
            onBack()
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
    ) {

        // factory builds the view once; update runs after it and again whenever the state it reads
        // changes, so settings changes reach the existing view.
        AndroidView(
            factory = { ctx ->

                PlayerView(ctx).apply {

                    // Also set again in update, because a new stream URL swaps the controller
                    // while this view is kept.
                    player =
                        controller.exoPlayer

                    useController = true
                    controllerAutoShow = true
                    controllerHideOnTouch = true
                    // The controls hide 4000 ms after the last interaction.
                    setControllerShowTimeoutMs(4000)

                    setShowRewindButton(true)
                    setShowFastForwardButton(true)
                    // Previous and next buttons are hidden, so moving to another episode happens
                    // only through the ended-state effect.
                    setShowPreviousButton(false)
                    setShowNextButton(false)
                    setShowShuffleButton(false)
                    setShowSubtitleButton(true)

                    // Same mapping as in update; both must stay in step with the VideoDisplayMode
                    // values.
                    resizeMode = when (
                        videoDisplayMode.value
                    ) {
                        VideoDisplayMode.FIT -> {
                            AspectRatioFrameLayout.RESIZE_MODE_FIT
                        }

                        VideoDisplayMode.FILL -> {
                            AspectRatioFrameLayout.RESIZE_MODE_FILL
                        }

                        VideoDisplayMode.ZOOM -> {
                            AspectRatioFrameLayout.RESIZE_MODE_ZOOM
                        }
                    }

                    // subtitleView can be null, in which case the caption settings are skipped.
                    subtitleView?.let { view ->

                        view.setFractionalTextSize(
                            subtitleTextSize.value
                        )

                        // Padding is given as a fraction of the view height, just as the text size
                        // above is a fraction.
                        view.setBottomPaddingFraction(
                            subtitleBottomPadding.value
                        )

                        // Arguments in order: text colour, background colour, transparent window
                        // colour, outline edge, black edge colour, and a null typeface for the
                        // default font.
                        view.setStyle(
                            CaptionStyleCompat(
                                subtitleForeground.value.toArgb(),
                                subtitleBackground.value.toArgb(),
                                android.graphics.Color.TRANSPARENT,
                                CaptionStyleCompat.EDGE_TYPE_OUTLINE,
                                android.graphics.Color.BLACK,
                                null
                            )
                        )
                    }

                    // Matches the parent in both directions so the video area fills the Box.
                    layoutParams =
                        ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                }
            },

            modifier = Modifier.fillMaxSize(),

            update = { view ->

                view.player =
                    controller.exoPlayer

                view.resizeMode = when (
                    videoDisplayMode.value
                ) {
                    // Kept identical to the factory mapping so a changed display mode takes effect
                    // without rebuilding the view.
                    VideoDisplayMode.FIT -> {
                        AspectRatioFrameLayout.RESIZE_MODE_FIT
                    }

                    VideoDisplayMode.FILL -> {
                        AspectRatioFrameLayout.RESIZE_MODE_FILL
                    }

                    VideoDisplayMode.ZOOM -> {
                        AspectRatioFrameLayout.RESIZE_MODE_ZOOM
                    }
                }

                view.subtitleView?.let { subtitle ->

                    subtitle.setFractionalTextSize(
                        subtitleTextSize.value
                    )

                    subtitle.setBottomPaddingFraction(
                        subtitleBottomPadding.value
                    )

                    // Rebuilds the caption style from the current colours on every update, so a
                    // colour picked in the panel shows at once.
                    subtitle.setStyle(
                        CaptionStyleCompat(
                            subtitleForeground.value.toArgb(),
                            subtitleBackground.value.toArgb(),
                            android.graphics.Color.TRANSPARENT,
                            CaptionStyleCompat.EDGE_TYPE_OUTLINE,
                            android.graphics.Color.BLACK,
                            null
                        )
                    )
                }
            }
        )

        /* Dugme za Player settings */

        IconButton(
            onClick = {
                showSettings.value = true
            },

            modifier = Modifier
                .align(Alignment.TopEnd)
                .zIndex(20f)
        ) {
            Text("⚙")
        }

        if (showSettings.value) {

            // zIndex 50 puts the overlay above the settings button at 20 and the status text at
            // 30.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .zIndex(50f)
            ) {

                // Tapping the dimmed backdrop outside the panel closes the overlay.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(
                            Color.Black.copy(alpha = 0.35f)
                        )
                        .clickable {
                            showSettings.value = false
                        }
                )

                // Each callback updates Compose state, which recomposes and triggers the
                // AndroidView update, and also saves the new value to preferences at once.
                PlayerSettingsPanel(

                    displayMode = videoDisplayMode.value,

                    onDisplayModeChange = {

                        videoDisplayMode.value = it

                        playerPreferences.videoDisplayMode =
                            it.name
                    },

                    subtitleContent = {

                        SubtitleSettingsPanel(

                            textSize =
                                subtitleTextSize.value,

                            bottomPadding =
                                subtitleBottomPadding.value,

                            foreground =
                                subtitleForeground.value,

                            background =
                                subtitleBackground.value,

                            onTextSizeChange = {

                                subtitleTextSize.value = it

                                playerPreferences.subtitleTextSize = it
                            },

                            onBottomPaddingChange = {

                                subtitleBottomPadding.value = it

                                playerPreferences.subtitleBottomPadding = it
                            },

                            onForegroundChange = {

                                subtitleForeground.value = it

                                playerPreferences.subtitleForeground =
                                    it.toArgb()
                            },

                            onBackgroundChange = {

                                subtitleBackground.value = it

                                playerPreferences.subtitleBackground =
                                    it.toArgb()
                            }
                        )
                    },

                    onClose = {

                        showSettings.value = false
                    }
                )
            }
        }

        // Copied to a local val so the smart cast to Reconnecting or Error holds while reading its
        // fields; all other states show no text.
        when (val currentState = state) {

            is PlaybackState.Reconnecting -> {

                // Shows the attempt counter on a second line; for example, attempt 2 of 5 reads "2
                // / 5".
                Text(
                    text =
                        "Ponovno povezivanje...\n${currentState.attempt} / ${currentState.maxAttempts}",

                    modifier =
                        Modifier
                            .align(Alignment.Center)
                            .zIndex(30f),

                    color = Color.White
                )
            }

            is PlaybackState.Error -> {

                // The message carried by the Error state appears below a blank line.
                Text(
                    text =
                        "Greška pri reprodukciji\n\n${currentState.message}",

                    modifier =
                        Modifier
                            .align(Alignment.Center)
                            .zIndex(30f),

                    color = Color.White
                )
            }

            else -> {
            }
        }
    }
}
