/*
 * Joins TvChannelListScreen and TvPlayerScreen through one nullable channel state: a click on the
 * list sets it and the player takes over, and onBack clears it to go back. Channels come from
 * StubServers.xtream through ChannelListViewModel, and the player receives only the channels of
 * the playing channel's category. The test finds the media3 PlayerView in the activity's view tree
 * to read which URI is playing. It drives channel changes with D-pad keys and system Back events.
 */
package com.example.cyravio.tv.player

import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import androidx.core.view.children
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.media3.ui.PlayerView
import com.cyravio.core.domain.model.Channel
import com.cyravio.core.domain.model.PlaylistSource
import com.example.cyravio.testing.StubServers
import com.example.cyravio.tv.channels.TvChannelListScreen
import com.example.cyravio.ui.channels.ChannelListUiState
import com.example.cyravio.ui.channels.ChannelListViewModel
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Checks channel switching with the remote: Up and Down step through the category, Right opens an
 * overlay that picks a channel, and Back closes the overlay before leaving the player.
 */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "television")
class TvPlayerScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    /**
     * Searches depth-first from the window's decor view and returns the first PlayerView found, or
     * null when the player screen is not composed.
     */
    private fun playerView(view: View = rule.activity.window.decorView): PlayerView? =
        view as? PlayerView ?: (view as? ViewGroup)?.children?.firstNotNullOfOrNull { playerView(it) }

    /**
     * Waits for composition to settle first; with no player or media item the result is the text
     * "null", so a string comparison fails instead of throwing.
     */
    private fun playingUri(): String {
        rule.waitForIdle()
        return playerView()?.player?.currentMediaItem?.localConfiguration?.uri.toString()
    }

    private fun press(key: Key) = rule.onRoot().performKeyInput { pressKey(key) }

    @Test
    fun remoteSwitchesChannelsWrappingAndThroughTheOverlay() {
        val viewModel = ChannelListViewModel()
        // Loading starts before composition, so the list may show its loading state first.
        viewModel.loadXtreamChannels(PlaylistSource.XtreamCodes(StubServers.xtream, "demo", "demo123"))
        // Plain snapshot state outside setContent, so callbacks and assertions share it and each
        // change recomposes the branch below.
        var current by mutableStateOf<Channel?>(null)
        // The list and the player joined as IptvApp joins them: the player gets the channel's category.
        rule.setContent {
            val state by viewModel.uiState.collectAsStateWithLifecycle()
            val channel = current
            if (channel == null) {
                TvChannelListScreen(state, onChannelClick = { current = it }, onRefresh = {}, onBack = {})
            } else {
                TvPlayerScreen(
                    channel = channel,
                    categoryChannels = (state as ChannelListUiState.Loaded).channels.filter { it.categoryId == channel.categoryId },
                    onChannelChange = { current = it },
                    onBack = { current = null }
                )
            }
        }
        rule.waitUntil(10_000) { rule.onAllNodesWithText("Stub Sports One", substring = true).fetchSemanticsNodes().isNotEmpty() }
        // The same two Sports channels, in list order, that the player receives, used to compare
        // stream URLs.
        val sports = (viewModel.uiState.value as ChannelListUiState.Loaded).channels.filter { it.categoryName == "Sports" }
        rule.onAllNodesWithText("Stub Sports One", substring = true)[0].performClick()
        // Stream id 201 is the first Sports channel, and the counter shows position 1 of 2.
        assertEquals("${StubServers.xtream}/live/demo/demo123/201", playingUri())
        rule.onNodeWithText("Kanal 1 / 2").assertExists()
        rule.mainClock.advanceTimeBy(300) // the player takes the remote's focus after 150 ms

        // With two channels, Up moves to index 1 and Down moves back to index 0.
        press(Key.DirectionUp)
        assertEquals(sports[1].streamUrl, playingUri())
        rule.onNodeWithText("Kanal 2 / 2").assertExists()
        press(Key.DirectionDown)
        assertEquals(sports[0].streamUrl, playingUri())
        rule.onNodeWithText("Kanal 1 / 2").assertExists()

        // Right opens the overlay on the playing channel, Right moves on, OK switches.
        press(Key.DirectionRight)
        // The overlay opens marking channel 1 as the one playing; Right moves its selection to
        // channel 2 and OK plays it.
        rule.onNodeWithText("1 • Sada gledate").assertExists()
        press(Key.DirectionRight)
        press(Key.DirectionCenter)
        assertEquals(sports[1].streamUrl, playingUri())
        rule.onNodeWithText("Kanal 2 / 2").assertExists()

        // Back closes the overlay, then leaves for the list.
        press(Key.DirectionLeft)
        rule.onNodeWithText("2 • Sada gledate").assertExists()
        // The first Back only closes the overlay, and the player stays on the second Sports
        // channel.
        remoteBack()
        rule.onNodeWithText("2 • Sada gledate").assertDoesNotExist()
        assertEquals(sports[1], current)
        remoteBack()
        // The second Back clears current, so the list screen is shown again.
        rule.onNodeWithText("Svi kanali").assertExists()
    }

    // The remote's Back key as the system hands it to the activity.
    private fun remoteBack() {
        rule.runOnUiThread {
            // Sends a down event and then an up event, the pair the activity needs to treat as one
            // completed Back press.
            listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP).forEach {
                rule.activity.dispatchKeyEvent(KeyEvent(it, KeyEvent.KEYCODE_BACK))
            }
        }
    }
}
