/*
 * Composes TvMoviesScreen and TvMovieDetailsScreen behind one nullable state: the list shows while
 * no movie is chosen, and the details show once loadMovieInfo returns one. The test steers both
 * screens only with D-pad key presses sent to the root. Movies load from StubServers.xtream
 * through MoviesViewModel.load, and the outcome is read from shown text, focused nodes, the played
 * list and the back counter.
 */
package com.example.cyravio.tv.movies

import androidx.activity.ComponentActivity
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import androidx.lifecycle.viewmodel.compose.viewModel
import com.cyravio.core.domain.model.Movie
import com.cyravio.core.domain.model.PlaylistSource
import com.example.cyravio.testing.StubServers
import com.example.cyravio.ui.movies.MoviesViewModel
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The TV movie list and details driven with the remote, with the MoviesViewModel loaded from the Xtream stand-in as IptvApp joins them. */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-television")
class TvMoviesScreensTest {
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()

    /**
     * Polls the node tree for up to 10 s.
     */
    private fun waitFor(condition: () -> Boolean) = rule.waitUntil(10_000, condition)
    private fun shown(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    /**
     * Passes only when a node both holds this text and has focus, so a key is sent only after
     * focus has settled where the next step expects it.
     */
    private fun focusedOn(text: String) = waitFor {
        rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() &&
            rule.onAllNodes(isFocused() and hasText(text)).fetchSemanticsNodes().isNotEmpty()
    }
    /**
     * Key events go to the root node and travel from there to whatever holds focus.
     */
    private fun press(key: Key) = rule.onRoot().performKeyInput { pressKey(key) }

    @Test
    fun remotePicksACategoryOpensAMovieAndPlaysIt() {
        val played = mutableListOf<Movie>()
        var backs = 0
        rule.setContent {
            val vm: MoviesViewModel = viewModel()
            var details by remember { mutableStateOf<Movie?>(null) }
            // Keyed on the view model, so the load starts once for each view model rather than on
            // every recomposition.
            LaunchedEffect(vm) { vm.load(PlaylistSource.XtreamCodes(StubServers.xtream, "demo", "demo123")) }
            val movie = details
            if (movie == null) {
                // A click asks for the movie's info, and details switches the branch only when
                // onSuccess fires.
                TvMoviesScreen(vm, onMovieClick = { vm.loadMovieInfo(it, onSuccess = { details = it }) }, onBack = { backs++ })
            } else {
                TvMovieDetailsScreen(movie, onPlay = { played += movie }, onBack = { backs++ })
            }
        }
        waitFor { shown("The Borrowed Bicycle") && shown("Action") }
        // Focus starts on the all-categories chip, so a single Right press reaches "Action".
        focusedOn("SVI")

        // Right to "Action", OK loads it: the comedy leaves the grid.
        press(Key.DirectionRight)
        focusedOn("Action")
        press(Key.DirectionCenter)
        waitFor { !shown("The Borrowed Bicycle") && shown("Iron Pass") }

        // Down into the grid, OK opens the movie once get_vod_info answers; Play has the focus.
        press(Key.DirectionDown)
        focusedOn("Harbour Run")
        press(Key.DirectionCenter)
        waitFor { shown("A courier races across a harbour town before dawn.") }
        focusedOn("PUSTI")
        press(Key.DirectionCenter)
        // OK on the focused play button records exactly one movie, with id 1001.
        assertEquals(listOf(1001), played.map { it.id })

        // A system back press on the UI thread reaches the details screen's back handler, which
        // counts once.
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        assertEquals(1, backs)
    }
}
