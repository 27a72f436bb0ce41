/*
 * Wraps one ExoPlayer to play a single stream URL with optional side-loaded subtitles, and
 * publishes a simplified PlaybackState through a StateFlow. play and prepare store the request and
 * hand it to startPlayback, which builds a MediaItem with subtitle configurations and prepares the
 * player. The listener maps ExoPlayer states onto PlaybackState. Errors from the listener or from
 * startPlayback reach handlePlaybackException, which schedules a delayed retry with exponential
 * backoff on a main-thread coroutine scope. After release, public methods return without touching
 * the player and the scope is cancelled.
 */
package com.cyravio.core.player

import android.content.Context
import android.net.Uri
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class CyraVioController(
    context: Context,
    private val maxRetries: Int = 5,
    private val initialRetryDelayMillis: Long = 1_000L,
    private val maxRetryDelayMillis: Long = 15_000L
) {
    /**
     * Main.immediate runs retry coroutines on the main thread, alongside the player callbacks; the
     * explicit Job lets release cancel every pending retry at once.
     */
    private val scope = CoroutineScope(Dispatchers.Main.immediate + Job())
    private var retryJob: Job? = null

    /**
     * The last request is kept here so that a retry or startPrepared can replay the same URL,
     * subtitles and autoplay choice.
     */
    private var currentUrl: String? = null
    private var currentSubtitles: List<PlayerSubtitle> = emptyList()
    private var currentAutoPlay: Boolean = true
    /**
     * Failed attempts since the last success; reset by play, prepare, stop and on reaching READY.
     */
    private var retryCount = 0
    private var released = false

    private val _state = MutableStateFlow<PlaybackState>(PlaybackState.Idle)
    val state: StateFlow<PlaybackState> = _state.asStateFlow()

    val exoPlayer: ExoPlayer = ExoPlayer.Builder(context).build().apply {
        // Nothing plays until play, prepare or startPrepared sets up a media item.
        playWhenReady = false

        addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                if (released) return
                when (playbackState) {
                    // A failed stream also ends idle; the retry or error state set for it stays.
                    ExoPlayer.STATE_IDLE -> if (playerError == null) _state.value = PlaybackState.Idle
                    ExoPlayer.STATE_BUFFERING -> _state.value = PlaybackState.Buffering
                    ExoPlayer.STATE_READY -> {
                        // A stream that reaches READY earns a fresh retry budget for later
                        // failures.
                        retryCount = 0
                        _state.value = if (playWhenReady) {
                            PlaybackState.Playing
                        } else {
                            PlaybackState.Prepared
                        }
                    }
                    ExoPlayer.STATE_ENDED -> _state.value = PlaybackState.Ended
                }
            }

            override fun onPlayerError(error: PlaybackException) {
                if (released) return
                handlePlaybackError(error)
            }
        })
    }

    fun play(
        streamUrl: String,
        subtitles: List<PlayerSubtitle> = emptyList()
    ) {
        if (released) return

        val normalizedUrl = streamUrl.trim()
        if (normalizedUrl.isBlank()) {
            _state.value = PlaybackState.Error("Stream URL je prazan.", retriesExhausted = true)
            return
        }

        cancelPendingRetry()
        retryCount = 0
        currentUrl = normalizedUrl
        // Subtitles with blank URLs are dropped up front so that retries reuse only usable
        // entries.
        currentSubtitles = subtitles.filter { it.url.trim().isNotEmpty() }
        currentAutoPlay = true

        startPlayback(
            streamUrl = normalizedUrl,
            subtitles = currentSubtitles,
            autoPlay = true
        )
    }

    fun prepare(
        streamUrl: String,
        subtitles: List<PlayerSubtitle> = emptyList()
    ) {
        if (released) return

        val normalizedUrl = streamUrl.trim()
        if (normalizedUrl.isBlank()) {
            _state.value = PlaybackState.Error("Stream URL je prazan.", retriesExhausted = true)
            return
        }

        cancelPendingRetry()
        retryCount = 0
        currentUrl = normalizedUrl
        currentSubtitles = subtitles.filter { it.url.trim().isNotEmpty() }
        currentAutoPlay = false

        startPlayback(
            streamUrl = normalizedUrl,
            subtitles = currentSubtitles,
            autoPlay = false
        )
    }

    private fun startPlayback(
        streamUrl: String,
        subtitles: List<PlayerSubtitle>,
        autoPlay: Boolean
    ) {
        if (released) return

        // Buffering is published before the player reports it, so observers see progress right
        // away.
        _state.value = PlaybackState.Buffering

        try {
            exoPlayer.stop()

            val subtitleConfigs = subtitles.mapNotNull(::createSubtitleConfiguration)

            val mediaItemBuilder = MediaItem.Builder()
                .setUri(Uri.parse(streamUrl))

            if (subtitleConfigs.isNotEmpty()) {
                mediaItemBuilder.setSubtitleConfigurations(subtitleConfigs)
            }

            val mediaItem = mediaItemBuilder.build()

            exoPlayer.setMediaItem(mediaItem)
            exoPlayer.playWhenReady = autoPlay
            exoPlayer.prepare()

            if (autoPlay) {
                exoPlayer.play()
            }
        } catch (error: Exception) {
            // Synchronous failures here take the same retry path as asynchronous player errors.
            handlePlaybackException(error)
        }
    }

    private fun createSubtitleConfiguration(
        subtitle: PlayerSubtitle
    ): MediaItem.SubtitleConfiguration? {
        val url = subtitle.url.trim()
        if (url.isBlank()) return null

        val uri = try {
            Uri.parse(url)
        } catch (_: Exception) {
            return null
        }

        // The MIME type is guessed from the file extension in the URL or the subtitle name
        val detectionSource = "$url ${subtitle.name ?: ""}".substringBefore('?').lowercase(Locale.ROOT)

        // The first match wins, and an unrecognised source falls back to WebVTT.
        val mimeType = when {
            detectionSource.contains(".srt") -> "application/x-subrip"
            detectionSource.contains(".vtt") -> "text/vtt"
            detectionSource.contains(".ass") ||
                detectionSource.contains(".ssa") -> "text/x-ssa"
            detectionSource.contains(".ttml") ||
                detectionSource.contains(".xml") -> "application/ttml+xml"
            else -> "text/vtt"
        }

        val builder = MediaItem.SubtitleConfiguration.Builder(uri)
            .setMimeType(mimeType)

        subtitle.language?.trim()?.takeIf { it.isNotEmpty() }?.let(builder::setLanguage)
        subtitle.name?.trim()?.takeIf { it.isNotEmpty() }?.let(builder::setLabel)

        // A configuration that fails to build yields null, and mapNotNull in startPlayback drops
        // it.
        return try {
            builder.build()
        } catch (_: Exception) {
            null
        }
    }

    fun startPrepared() {
        if (released) return

        // Only an already READY item is started in place. Otherwise play() restarts the stream,
        // which resets retries and turns on autoplay. Started in place, the player stays READY and
        // reports no new playback state, so Playing is published here, and a later retry plays too.
        if (exoPlayer.playbackState == ExoPlayer.STATE_READY) {
            currentAutoPlay = true
            exoPlayer.playWhenReady = true
            exoPlayer.play()
            _state.value = PlaybackState.Playing
            return
        }

        // With no stored URL, for example after stop or release, nothing happens.
        currentUrl?.takeIf { it.isNotBlank() }?.let { streamUrl ->
            play(streamUrl, currentSubtitles)
        }
    }

    /**
     * Only the player is paused; the published state is not changed here.
     */
    fun pause() {
        if (released) return
        exoPlayer.pause()
    }

    fun resume() {
        if (released) return
        exoPlayer.play()
    }

    fun stop() {
        if (released) return
        cancelPendingRetry()
        // Clearing the URL makes any retry coroutine that is already running skip its restart.
        currentUrl = null
        currentSubtitles = emptyList()
        retryCount = 0
        exoPlayer.stop()
        _state.value = PlaybackState.Idle
    }

    fun setVolume(volume: Float) {
        if (released) return
        // For example, 1.5 becomes 1.0 and -0.2 becomes 0.0.
        exoPlayer.volume = volume.coerceIn(0f, 1f)
    }

    fun getVolume(): Float {
        if (released) return 0f
        return exoPlayer.volume
    }

    private fun handlePlaybackError(error: PlaybackException) {
        // The PlaybackException is kept as the cause, and its message is used when present.
        handlePlaybackException(
            Exception(
                error.message ?: "Greška pri reprodukciji.",
                error
            )
        )
    }

    private fun handlePlaybackException(error: Exception) {
        if (released) return

        val streamUrl = currentUrl
        // With no stored request there is nothing to retry, so the error is final.
        if (streamUrl.isNullOrBlank()) {
            _state.value = PlaybackState.Error(
                message = error.message ?: "Greška pri reprodukciji.",
                retriesExhausted = true
            )
            return
        }

        if (retryCount >= maxRetries) {
            _state.value = PlaybackState.Error(
                message = error.message ?: "Stream nije moguće pokrenuti.",
                retriesExhausted = true
            )
            return
        }

        // With the defaults, failures 1 to 5 wait 1000, 2000, 4000, 8000 and then 16000 ms capped
        // to 15000. A sixth failure then finds retryCount equal to maxRetries and publishes a
        // final Error. The minOf(…, 30) bound keeps the shift from running past a safe width.
        retryCount++

        // Exponential backoff, capped at maxRetryDelayMillis
        val delayMillis = (initialRetryDelayMillis * (1L shl minOf(retryCount - 1, 30)))
            .coerceAtMost(maxRetryDelayMillis)

        _state.value = PlaybackState.Reconnecting(
            attempt = retryCount,
            maxAttempts = maxRetries
        )

        // Only one retry is pending at a time, so a newer failure replaces the older schedule.
        cancelPendingRetry()
        retryJob = scope.launch {
            delay(delayMillis)

            // If play, prepare or stop changed the request during the delay, this stale retry is
            // skipped.
            if (!released && currentUrl == streamUrl) {
                startPlayback(
                    streamUrl = streamUrl,
                    subtitles = currentSubtitles,
                    autoPlay = currentAutoPlay
                )
            }
        }
    }

    private fun cancelPendingRetry() {
        retryJob?.cancel()
        retryJob = null
    }

    fun release() {
        if (released) return
        // The flag is set first, so listener callbacks that fire while the player is released are
        // ignored.
        released = true

        cancelPendingRetry()
        currentUrl = null
        currentSubtitles = emptyList()

        try {
            exoPlayer.release()
        } catch (_: Exception) {
        }

        // Cancelling the scope's Job ends any retry coroutine; the scope cannot launch again.
        scope.coroutineContext[Job]?.cancel()
    }
}
