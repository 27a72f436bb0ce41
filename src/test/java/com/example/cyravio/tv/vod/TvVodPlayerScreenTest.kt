/*
 * Composes TvVodPlayerScreen with fixed episode data and a subtitle list held in state, then reads
 * the media3 Player behind its PlayerView to check the stream, the subtitle tracks and the
 * position after seeks. The control bar is walked with D-pad keys, and the key counts follow the
 * bar's order: Prethodno, -10s, Pusti, +10s, Sledeće, Audio and Titlovi, at indices 0 to 6. System
 * Back presses close a popup, then the bar, and only the third press calls onBack. Changing the
 * subtitle state afterwards must update the same player's media item.
 */
package com.example.cyravio.tv.vod

import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import androidx.core.view.children
import androidx.media3.common.Player
import androidx.media3.ui.PlayerView
import com.cyravio.core.domain.model.VodTrack
import com.example.cyravio.testing.StubServers
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "television")
class TvVodPlayerScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    /**
     * Walks the decor view's tree depth-first and returns the Player of the first PlayerView
     * found, or null.
     */
    private fun player(view: View = rule.activity.window.decorView): Player? =
        (view as? PlayerView)?.player ?: (view as? ViewGroup)?.children?.firstNotNullOfOrNull { player(it) }

    /**
     * Sends the key press the given number of times within one key-input block.
     */
    private fun press(key: Key, times: Int = 1) = rule.onRoot().performKeyInput { repeat(times) { pressKey(key) } }

    @Test
    fun controlBarSeeksStepsEpisodesAndOpensTheTrackPopups() {
        val url = "${StubServers.xtream}/series/demo/demo123/50102.mp4"
        // Held in state, so adding a track later recomposes the screen with the new list.
        var subtitles by mutableStateOf(listOf(VodTrack("sr", "Srpski", "${StubServers.xtream}/subtitles/50102.sr.srt", isSubtitle = true)))
        var previous = 0
        var next = 0
        var backs = 0
        rule.setContent {
            TvVodPlayerScreen(
                streamUrl = url, title = "Quiet Valley - E2 First Guests", subtitles = subtitles,
                episode = 2, episodeCount = 3, hasPrevious = true, hasNext = true,
                onPrevious = { previous++ }, onNext = { next++ }, onBack = { backs++ }
            )
        }
        rule.waitForIdle()
        val item = player()!!.currentMediaItem!!.localConfiguration!!
        assertEquals(url, item.uri.toString())
        // The subtitle track is attached to the media item with its language and label.
        assertEquals(listOf("sr" to "Srpski"), item.subtitleConfigurations.map { it.language to it.label })
        listOf("Epizoda 2 / 3", "Prethodno", "-10s", "Pusti", "+10s", "Sledeće", "Audio", "Titlovi")
            .forEach { rule.onNodeWithText(it).assertExists() }
        // Moves the test clock past the delay after which the screen takes focus, so the first key
        // press is received.
        rule.mainClock.advanceTimeBy(300) // the screen takes the remote's focus after 250 ms

        // The bar starts on play/pause (index 2): +10 s, then -10 s twice.
        press(Key.DirectionRight)
        press(Key.DirectionCenter)
        rule.waitForIdle()
        assertEquals(10_000L, player()!!.currentPosition)
        // Two Left presses land on -10s; the first OK goes from 10 000 to 0, and the second leaves
        // the position at 0.
        press(Key.DirectionLeft, 2)
        press(Key.DirectionCenter, 2)
        rule.waitForIdle()
        assertEquals(0L, player()!!.currentPosition)

        // Left reaches Prethodno at index 0 and counts one previous; four Right presses reach
        // Sledeće at index 4 for one next.
        press(Key.DirectionLeft)
        press(Key.DirectionCenter)
        press(Key.DirectionRight, 4)
        press(Key.DirectionCenter)
        assertEquals(1 to 1, previous to next)

        // Right reaches Audio at index 5; with no audio tracks, its popup shows only the empty
        // message.
        press(Key.DirectionRight)
        press(Key.DirectionCenter)
        rule.onNodeWithText("Nema dostupnih opcija.").assertExists()
        rule.activity.onBackPressedDispatcher.onBackPressed()
        rule.onNodeWithText("Nema dostupnih opcija.").assertDoesNotExist()
        // Right reaches Titlovi at index 6; its popup lists the options with the Isključeno entry
        // ticked.
        press(Key.DirectionRight)
        press(Key.DirectionCenter)
        rule.onNodeWithText("Titlovi / CC").assertExists()
        rule.onNodeWithText("Isključeno  ✓").assertExists()

        // Back closes the popup, then the bar, then leaves.
        rule.activity.onBackPressedDispatcher.onBackPressed()
        rule.onNodeWithText("Titlovi / CC").assertDoesNotExist()
        rule.onNodeWithText("Titlovi").assertExists()
        // The second Back hides the control bar, and onBack has not run yet.
        rule.activity.onBackPressedDispatcher.onBackPressed()
        rule.onNodeWithText("Titlovi").assertDoesNotExist()
        assertEquals(0, backs)
        rule.activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(1, backs)

        // Subtitles that arrive after playback began reach the same, still working player.
        rule.runOnIdle { subtitles = subtitles + VodTrack("en", "English", "${StubServers.xtream}/subtitles/50102.en.srt", isSubtitle = true) }
        rule.waitForIdle()
        // The same player now carries both tracks, in order.
        assertEquals(listOf("sr", "en"), player()!!.currentMediaItem!!.localConfiguration!!.subtitleConfigurations.map { it.language })
    }
}
