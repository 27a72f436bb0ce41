/*
 * Composes ChannelListScreen from a ChannelListViewModel's uiState and checks category filtering,
 * favourites, refresh and back against channels from StubServers.xtream. The view model is loaded
 * before the screen is composed. Clicks, back presses and refreshes go to a list and a counter
 * that the tests then read. A wrong password yields the Error state, after which the built-in test
 * list can still be loaded.
 */
package com.example.cyravio.ui.channels

import androidx.activity.ComponentActivity
import androidx.compose.runtime.getValue
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.cyravio.core.domain.model.Channel
import com.cyravio.core.domain.model.PlaylistSource
import com.example.cyravio.testing.StubServers
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1000dp")
class ChannelListScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    /**
     * Built outside composition, one for each test instance, so its state lasts across the
     * screen's recompositions.
     */
    private val viewModel = ChannelListViewModel()
    private val clicked = mutableListOf<Channel>()
    private var backs = 0

    private fun show() {
        rule.setContent {
            val state by viewModel.uiState.collectAsStateWithLifecycle()
            ChannelListScreen(
                uiState = state,
                onChannelClick = { clicked += it },
                onBack = { backs++ },
                onRefresh = { viewModel.refreshXtreamLiveTv() }
            )
        }
    }

    private fun waitForText(text: String) =
        rule.waitUntil(10_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    // The view model's answers come back through the main looper, which only idling runs.
    private fun idleUntil(condition: () -> Boolean) = rule.waitUntil(10_000) { rule.waitForIdle(); condition() }

    @Test
    fun categoriesAndFavouritesFilterTheStandInChannels() {
        viewModel.loadXtreamChannels(PlaylistSource.XtreamCodes(StubServers.xtream, "demo", "demo123"))
        show()
        waitForText("Stub Music Two")
        // Each of the six rows has a name containing "Stub ", so counting that substring counts
        // the rows.
        rule.onAllNodesWithText("Stub ", substring = true).assertCountEquals(6)

        // [0] picks the first node whose text is exactly Sports.
        rule.onAllNodesWithText("Sports")[0].performClick()
        rule.onAllNodesWithText("Stub ", substring = true).assertCountEquals(2)
        rule.onNodeWithText("Stub Sports Two").performClick()
        // Stream id 202 belongs to the second Sports channel.
        assertEquals("${StubServers.xtream}/live/demo/demo123/202", clicked.single().streamUrl)

        rule.onNodeWithText("Sve").performClick()
        // The first favourite button marks Stub News One, so the favourites filter leaves one row.
        rule.onAllNodesWithContentDescription("Dodaj u favorite")[0].performClick()
        rule.onNodeWithContentDescription("Favoriti").performClick()
        rule.onAllNodesWithText("Stub ", substring = true).assertCountEquals(1)
        rule.onNodeWithText("Stub News One").assertExists()

        // Counts live-stream requests in the server's log, which proves that a refresh reaches the
        // server.
        val asked = { StubServers.printed(StubServers.xtream).count { "get_live_streams" in it } }
        val before = asked()
        rule.onNodeWithContentDescription("Osveži").performClick()
        // Waits until a new request has been made and the state is Loaded again.
        idleUntil { asked() > before && viewModel.uiState.value is ChannelListUiState.Loaded }
        waitForText("Stub News One")
        rule.onNodeWithContentDescription("Nazad").performClick()
        assertEquals(1, backs)
    }

    @Test
    fun refusedLoadShowsItsMessageAndTheTestListShowsTwoChannels() {
        viewModel.loadXtreamChannels(PlaylistSource.XtreamCodes(StubServers.xtream, "demo", "wrong"))
        show()
        idleUntil { viewModel.uiState.value is ChannelListUiState.Error }
        // The screen shows the Error state's own message.
        rule.onNodeWithText((viewModel.uiState.value as ChannelListUiState.Error).message).assertExists()

        viewModel.loadTestList()
        waitForText("TEST HLS 2")
        // The test list holds two channels whose names contain TEST HLS.
        rule.onAllNodesWithText("TEST HLS", substring = true).assertCountEquals(2)
    }
}
