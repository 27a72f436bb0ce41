/*
 * Composes TvSeriesScreen, then TvSeriesDetailsScreen once a series is opened, with view models
 * obtained through viewModel() and loaded from StubServers.xtream. A nullable state switches
 * between the two screens, and episode clicks are recorded as pairs of episode id and season
 * number. Both tests send D-pad keys to the root and wait on shown text, focus or the server's
 * request log before the next key, because each category or season change loads asynchronously.
 * The second test uses a narrow screen to check that a focused season tile is scrolled fully into
 * view.
 */
package com.example.cyravio.tv.series

import androidx.activity.ComponentActivity
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import androidx.lifecycle.viewmodel.compose.viewModel
import com.cyravio.core.domain.model.PlaylistSource
import com.cyravio.core.domain.model.Series
import com.example.cyravio.testing.StubServers
import com.example.cyravio.ui.series.SeriesDetailsViewModel
import com.example.cyravio.ui.series.SeriesViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The TV series list and details driven with the remote, with the view models loaded from the Xtream stand-in as IptvApp joins them. */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-television")
class TvSeriesScreensTest {
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()

    private fun shown(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    /**
     * Polls for up to 10 s.
     */
    private fun waitFor(condition: () -> Boolean) = rule.waitUntil(10_000, condition)
    /**
     * Waits until any node holds focus; used after a screen change, before the first key is sent.
     */
    private fun waitForFocus() = waitFor { rule.onAllNodes(isFocused()).fetchSemanticsNodes().isNotEmpty() }
    private fun press(key: Key) = rule.onRoot().performKeyInput { pressKey(key) }

    @Test
    fun remoteOpensASeriesAndMovesBetweenSeasonsAndEpisodes() {
        // Shared by the list load and the details screen, so both use the same server account.
        val source = PlaylistSource.XtreamCodes(StubServers.xtream, "demo", "demo123")
        // Each entry pairs an episode id with a season number, as handed to onEpisodeClick.
        val played = mutableListOf<Pair<Int, Int>>()
        rule.setContent {
            val seriesViewModel: SeriesViewModel = viewModel()
            val detailsViewModel: SeriesDetailsViewModel = viewModel()
            var opened by remember { mutableStateOf<Series?>(null) }
            // Runs once for each SeriesViewModel instance, not on every recomposition.
            LaunchedEffect(seriesViewModel) { seriesViewModel.load(source) }
            val series = opened
            if (series == null) {
                TvSeriesScreen(seriesViewModel, onSeriesClick = { opened = it }, onBack = {})
            } else {
                TvSeriesDetailsScreen(
                    series, detailsViewModel, source, null,
                    onEpisodeClick = { episode, season -> played += episode.id to season },
                    onBack = {}
                )
            }
        }
        waitFor { shown("Quiet Valley") }
        waitForFocus()
        // Right picks "Drama" on the strip, down enters the grid, OK opens the series.
        press(Key.DirectionRight)
        // The request log proves that Right selected the category with id 20 and asked the server
        // for its series.
        waitFor { StubServers.printed(StubServers.xtream).any { "action=get_series&category_id=20" in it } }
        waitFor { shown("Quiet Valley") }
        press(Key.DirectionDown)
        // Down moves focus into the grid, and OK opens the focused series, which switches the
        // state to the details screen.
        press(Key.DirectionCenter)

        // Details open on the first season; right moves to season 2, down to its episodes.
        waitFor { shown("Sezona 1") }
        waitForFocus()
        press(Key.DirectionRight)
        waitFor { shown("Sezona 2") }
        press(Key.DirectionDown)
        press(Key.DirectionRight)
        press(Key.DirectionCenter)
        // Right in the episode row moved to the second episode of season 2, which has id 50202.
        assertEquals(listOf(50202 to 2), played)

        // Up returns to the seasons, so left changes the season and its first episode plays.
        press(Key.DirectionUp)
        press(Key.DirectionLeft)
        waitFor { shown("Sezona 1") }
        press(Key.DirectionCenter)
        press(Key.DirectionCenter)
        assertEquals(listOf(50202 to 2, 50101 to 1), played)
    }

    @Test
    @Config(qualifiers = "w200dp-h540dp-television")
    fun theSeasonRowScrollsTheFocusedSeasonIntoView() {
        // Built directly, so the details screen opens without the list; its fields are given by
        // position.
        val series = Series(501, "Quiet Valley", null, null, "20", "Drama", null, null, null, null)
        val source = PlaylistSource.XtreamCodes(StubServers.xtream, "demo", "demo123")
        // The bare viewModel() call resolves to a SeriesDetailsViewModel from the parameter's
        // type.
        rule.setContent { TvSeriesDetailsScreen(series, viewModel(), source, null, onEpisodeClick = { _, _ -> }, onBack = {}) }
        waitFor { shown("Sezona 1") }
        waitForFocus()
        // Season 2's tile starts past this narrow screen's edge; focusing it brings it in whole.
        press(Key.DirectionRight)
        waitFor { shown("Sezona 2") }
        // Lets any scroll finish before positions are read.
        rule.waitForIdle()
        val tile = rule.onNodeWithText("Season 2").fetchSemanticsNode()
        // The tile's right edge must lie within the root's width, which means the row scrolled far
        // enough to show the whole tile.
        assertTrue(tile.positionInRoot.x + tile.size.width <= rule.onRoot().fetchSemanticsNode().size.width)
    }
}
