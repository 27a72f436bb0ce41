package com.example.cyravio.tv.channels

import androidx.activity.ComponentActivity
import androidx.compose.runtime.getValue
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsFocused
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.cyravio.core.domain.model.Channel
import com.cyravio.core.domain.model.PlaylistSource
import com.example.cyravio.testing.StubServers
import com.example.cyravio.ui.channels.ChannelListViewModel
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "television")
class TvChannelListScreenTest {
    /**
     * A bare activity, so only the screen under test is composed.
     */
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    @Test
    fun categoryColumnFiltersTheRowsAndTheRemoteOpensAChannel() {
        val viewModel = ChannelListViewModel()
        val clicked = mutableListOf<Channel>()
        var refreshes = 0
        var backs = 0
        // Loading starts before the content is set; the screen first sees the state before the
        // channels arrive.
        viewModel.loadXtreamChannels(PlaylistSource.XtreamCodes(StubServers.xtream, "demo", "demo123"))
        rule.setContent {
            val state by viewModel.uiState.collectAsStateWithLifecycle()
            TvChannelListScreen(
                uiState = state,
                onChannelClick = { clicked += it },
                onRefresh = { refreshes++ },
                onBack = { backs++ }
            )
        }
        rule.waitUntil(10_000) { rule.onAllNodesWithText("Stub Music Two", substring = true).fetchSemanticsNodes().isNotEmpty() }
        // With "all" selected, every channel row is shown.
        rule.onAllNodesWithText("Stub ", substring = true).assertCountEquals(6)

        // First focus is on "all"; News, Sports, Music follow it in the column.
        rule.onNodeWithText("Svi kanali").assertIsFocused()
        rule.onRoot().performKeyInput {
            repeat(3) { pressKey(Key.DirectionDown) }
            pressKey(Key.DirectionCenter)
        }
        // Only Music's two channels are left.
        rule.onAllNodesWithText("Stub ", substring = true).assertCountEquals(2)
        rule.onRoot().performKeyInput {
            // Right moves focus from the column into the rows; centre opens the focused row
            // through onChannelClick.
            pressKey(Key.DirectionRight)
            pressKey(Key.DirectionCenter)
        }
        // The opened channel carries its category's name.
        assertEquals("Music", clicked.single().categoryName)

        // A touch on the "all" entry brings back every row.
        rule.onNodeWithText("Svi kanali").performClick()
        rule.onAllNodesWithText("Stub ", substring = true).assertCountEquals(6)
        rule.onNodeWithContentDescription("Osveži").performClick()
        rule.activity.onBackPressedDispatcher.onBackPressed()
        // Refresh and back each reached their callback exactly once.
        assertEquals(1 to 1, refreshes to backs)
    }
}
