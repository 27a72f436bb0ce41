/*
 * Runs the live PlayerScreen behind ChannelListScreen, using a ChannelListViewModel loaded from
 * StubServers.xtream. A snapshot state holds the current channel: null shows the list, and any
 * channel shows the player with only that channel's category. The test reads what is actually
 * playing by walking the activity's view tree to the Media3 PlayerView and taking its media item
 * URI. It then checks channel changes made by swipes, by the panel opened with a swipe up, and by
 * the caller replacing the channel, and finally the two-step back behaviour.
 */
package com.example.cyravio.ui.player

import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.compose.ui.test.swipeRight
import androidx.compose.ui.test.swipeUp
import androidx.core.view.children
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.media3.ui.PlayerView
import com.cyravio.core.domain.model.Channel
import com.cyravio.core.domain.model.PlaylistSource
import com.example.cyravio.testing.StubServers
import com.example.cyravio.ui.channels.ChannelListScreen
import com.example.cyravio.ui.channels.ChannelListUiState
import com.example.cyravio.ui.channels.ChannelListViewModel
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlayerScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    /**
     * A depth-first search from the decor view. It returns the first PlayerView found, or null
     * when none is attached.
     */
    private fun playerView(view: View = rule.activity.window.decorView): PlayerView? =
        view as? PlayerView ?: (view as? ViewGroup)?.children?.firstNotNullOfOrNull { playerView(it) }

    /**
     * It waits for idle first so the player has taken the latest channel. With no player or item
     * it returns the string "null", so the assertion fails showing that text.
     */
    private fun playingUri(): String {
        rule.waitForIdle()
        return playerView()?.player?.currentMediaItem?.localConfiguration?.uri.toString()
    }

    @Test
    fun swipesAndTheChannelPanelSwitchTheStreamWithinTheCategory() {
        val viewModel = ChannelListViewModel()
        viewModel.loadXtreamChannels(PlaylistSource.XtreamCodes(StubServers.xtream, "demo", "demo123"))
        // This snapshot state lives outside setContent, so the screen callbacks and runOnIdle can
        // both switch what is shown.
        var current by mutableStateOf<Channel?>(null)
        // The list and the player joined as IptvApp joins them: the player gets the channel's category.
        rule.setContent {
            val state by viewModel.uiState.collectAsStateWithLifecycle()
            val channel = current
            if (channel == null) {
                ChannelListScreen(state, onChannelClick = { current = it }, onBack = {}, onRefresh = {})
            } else {
                PlayerScreen(
                    channel = channel,
                    categoryChannels = (state as ChannelListUiState.Loaded).channels.filter { it.categoryId == channel.categoryId },
                    onChannelChange = { current = it },
                    onBack = { current = null }
                )
            }
        }
        rule.waitUntil(10_000) { rule.onAllNodesWithText("Stub News One", substring = true).fetchSemanticsNodes().isNotEmpty() }
        // The News channels in list order. The swipes below move between index 0 and index 1.
        val news = (viewModel.uiState.value as ChannelListUiState.Loaded).channels.filter { it.categoryName == "News" }
        rule.onAllNodesWithText("Stub News One", substring = true)[0].performClick()
        // Live URLs have the form server/live/user/password/stream id, here 101.
        assertEquals("${StubServers.xtream}/live/demo/demo123/101", playingUri())
        // The stand-in's placeholder is no video: the screen shows the player retrying, or its error.
        rule.waitUntil(10_000) {
            rule.onAllNodesWithText("Ponovno povezivanje", substring = true).fetchSemanticsNodes().isNotEmpty() ||
                rule.onAllNodesWithText("Greška pri reprodukciji", substring = true).fetchSemanticsNodes().isNotEmpty()
        }

        // A left swipe moves to the next channel in the category and updates current through
        // onChannelChange. A right swipe goes back to the previous one.
        rule.onRoot().performTouchInput { swipeLeft() }
        assertEquals(news[1], current)
        assertEquals(news[1].streamUrl, playingUri())
        rule.onRoot().performTouchInput { swipeRight() }
        assertEquals(news[0].streamUrl, playingUri())

        // A swipe up opens the channel panel, where clicking a name switches the stream.
        rule.onRoot().performTouchInput { swipeUp() }
        rule.onNodeWithText(news[1].name).performClick()
        assertEquals(news[1].streamUrl, playingUri())

        // A channel that the caller hands in, not picked on this screen, plays as well.
        rule.runOnIdle { current = news[0] }
        assertEquals(news[0].streamUrl, playingUri())
        rule.runOnIdle { current = news[1] }
        assertEquals(news[1].streamUrl, playingUri())

        // Back closes the panel first, then leaves.
        rule.onRoot().performTouchInput { swipeUp() }
        rule.onNodeWithText(news[0].name).assertExists()
        // The first press only closes the panel and leaves current unchanged. The second press
        // calls onBack, which brings the list back.
        rule.activity.onBackPressedDispatcher.onBackPressed()
        rule.onNodeWithText(news[0].name).assertDoesNotExist()
        assertEquals(news[1], current)
        rule.activity.onBackPressedDispatcher.onBackPressed()
        rule.onNodeWithText("Live TV").assertExists()
    }
}
