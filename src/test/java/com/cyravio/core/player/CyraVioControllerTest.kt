package com.cyravio.core.player

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.RobolectricTestRunner

/** The controller over a real ExoPlayer, reading a short silent WAV file up to READY. */
@RunWith(RobolectricTestRunner::class)
class CyraVioControllerTest {
    private fun silentWav(): String {
        val pcm = ByteArray(32_000) // two seconds of 8 kHz, 16-bit mono
        val wav = ByteBuffer.allocate(44 + pcm.size).order(ByteOrder.LITTLE_ENDIAN).apply {
            put("RIFF".toByteArray()); putInt(36 + pcm.size); put("WAVEfmt ".toByteArray())
            putInt(16); putShort(1); putShort(1); putInt(8_000); putInt(16_000); putShort(2); putShort(16)
            put("data".toByteArray()); putInt(pcm.size); put(pcm)
        }.array()
        return File.createTempFile("silence", ".wav").apply { writeBytes(wav); deleteOnExit() }.toURI().toString()
    }

    @Test
    fun aPreparedStreamStartedInPlaceIsPublishedAsPlaying() {
        val controller = CyraVioController(ApplicationProvider.getApplicationContext())
        controller.prepare(silentWav())
        // The player's clock is the main looper's: it moves only as the looper is idled.
        repeat(100) {
            if (controller.state.value != PlaybackState.Prepared) {
                Thread.sleep(20)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            }
        }
        assertEquals(PlaybackState.Prepared, controller.state.value)

        controller.startPrepared()
        assertEquals(PlaybackState.Playing, controller.state.value)
        controller.release()
    }
}
