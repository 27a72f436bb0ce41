/*
 * Tests the phone MoviesScreen and MovieDetailsScreen with a MoviesViewModel loading from
 * StubServers.xtream. The composition switches between list and details on a remembered Movie.
 * Clicking a card calls loadMovieInfo, and its success sets that state, which shows the details.
 * The first test filters by category chips, opens a movie, checks its loaded plot, genre and
 * subtitle line, plays it and goes back. The second routes loading through SlowCategoryProxy so
 * that one category answers after a later pick, and checks that the later pick keeps the grid.
 */
package com.example.cyravio.ui.movies

import androidx.activity.ComponentActivity
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.viewmodel.compose.viewModel
import com.cyravio.core.domain.model.Movie
import com.cyravio.core.domain.model.PlaylistSource
import com.example.cyravio.testing.SlowCategoryProxy
import com.example.cyravio.testing.StubServers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The phone movie list and details with the MoviesViewModel loaded from the Xtream stand-in, as IptvApp joins them. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1000dp")
class MoviesScreensTest {
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()

    private fun waitForText(text: String) =
        rule.waitUntil(10_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    private fun gone(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty()

    @Test
    fun categoryFiltersTheGridAndAMovieOpensItsLoadedDetails() {
        val played = mutableListOf<Movie>()
        // Counts back presses from either screen. The test expects exactly one, from the details.
        var backs = 0
        rule.setContent {
            val vm: MoviesViewModel = viewModel()
            var details by remember { mutableStateOf<Movie?>(null) }
            // The effect is keyed on vm, so the load runs once per view model and not on every
            // recomposition.
            LaunchedEffect(vm) { vm.load(PlaylistSource.XtreamCodes(StubServers.xtream, "demo", "demo123")) }
            val movie = details
            if (movie == null) {
                MoviesScreen(vm, onMovieClick = { vm.loadMovieInfo(it, onSuccess = { details = it }) }, onBack = { backs++ })
            } else {
                MovieDetailsScreen(movie, onPlay = { played += movie }, onBack = { backs++ })
            }
        }
        waitForText("The Borrowed Bicycle")
        waitForText("Harbour Run")

        rule.onNodeWithText("Comedy").performClick()
        // Comedy keeps The Borrowed Bicycle and drops Harbour Run, so both conditions together
        // show that the filter was applied rather than the grid being empty.
        rule.waitUntil(10_000) { gone("Harbour Run") && !gone("The Borrowed Bicycle") }

        // Svi brings back the unfiltered grid, which is what the wait for Harbour Run confirms.
        rule.onNodeWithText("Svi").performClick()
        waitForText("Harbour Run")
        rule.onNodeWithText("Harbour Run").performClick()

        // The details come from get_vod_info: its plot and tracks, with the list's category name.
        waitForText("A courier races across a harbour town before dawn.")
        rule.onAllNodesWithText("Action").assertCountEquals(2) // the category, then the genre
        rule.onNodeWithText("Titlovi: English, Srpski, Français").assertExists()
        rule.onNodeWithText("PUSTI").performClick()
        // The played URL has the form server/movie/user/password/id.ext, here with id 1001 and
        // extension mkv.
        assertEquals("${StubServers.xtream}/movie/demo/demo123/1001.mkv", played.single().streamUrl)
        rule.onNodeWithContentDescription("Nazad").performClick()
        assertEquals(1, backs)
    }

    @Test
    fun theLastPickedCategoryStaysWhenAnEarlierOneAnswersLater() {
        // The proxy delays the answer for category 10, the one requested when Action is clicked
        // below.
        val proxy = SlowCategoryProxy(slowCategory = "10")
        rule.setContent {
            val vm: MoviesViewModel = viewModel()
            LaunchedEffect(vm) { vm.load(PlaylistSource.XtreamCodes(proxy.url, "demo", "demo123")) }
            MoviesScreen(vm, onMovieClick = {}, onBack = {})
        }
        waitForText("Harbour Run")
        rule.onNodeWithText("Action").performClick()
        // Waiting here makes sure Comedy is picked while Action's request is still pending.
        rule.waitUntil(10_000) { proxy.slowAsked }
        rule.onNodeWithText("Comedy").performClick()
        rule.waitUntil(10_000) { gone("Harbour Run") && !gone("The Borrowed Bicycle") }
        rule.waitUntil(10_000) { proxy.slowAnswered }
        // Action's late answer never replaces the grid of Comedy, the chip picked last.
        assertTrue(runCatching { rule.waitUntil(1_500) { !gone("Harbour Run") } }.isFailure)
    }
}
