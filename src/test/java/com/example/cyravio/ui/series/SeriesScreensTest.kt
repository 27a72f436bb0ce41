/*
 * Tests the phone SeriesScreen and SeriesDetailsScreen with view models loading from
 * StubServers.xtream. openQuietValley composes the list and the details as one screen, switched by
 * a remembered Series. It waits for the Quiet Valley card, opens it, and hands the details the
 * starting season. The tests check the default and a given starting season, that an episode click
 * reports its id with the picked season, and that Back reaches the callback. Through
 * SlowCategoryProxy they also check that a slow category answer does not replace a later pick.
 */
package com.example.cyravio.ui.series

import androidx.activity.ComponentActivity
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.viewmodel.compose.viewModel
import com.cyravio.core.domain.model.PlaylistSource
import com.cyravio.core.domain.model.Series
import com.example.cyravio.testing.SlowCategoryProxy
import com.example.cyravio.testing.StubServers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The phone series list and details with the view models loaded from the Xtream stand-in, as IptvApp joins them. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1000dp")
class SeriesScreensTest {
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()

    private val source = PlaylistSource.XtreamCodes(StubServers.xtream, "demo", "demo123")
    /**
     * Each episode click records its id and season number, in click order.
     */
    private val played = mutableListOf<Pair<Int, Int>>()
    private var backs = 0

    private fun shown(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    private fun waitFor(condition: () -> Boolean) = rule.waitUntil(10_000, condition)

    /** The list, and the details of the series clicked there opened on [initialSeason]. */
    private fun openQuietValley(initialSeason: Int?) {
        rule.setContent {
            val seriesViewModel: SeriesViewModel = viewModel()
            // Both view models are obtained at the top level, so either branch gets the same
            // instance whichever screen is shown.
            val detailsViewModel: SeriesDetailsViewModel = viewModel()
            var opened by remember { mutableStateOf<Series?>(null) }
            LaunchedEffect(seriesViewModel) { seriesViewModel.load(source) }
            val series = opened
            if (series == null) {
                SeriesScreen(seriesViewModel, onSeriesClick = { opened = it }, onBack = { backs++ })
            } else {
                SeriesDetailsScreen(
                    series, detailsViewModel, source, initialSeason,
                    onEpisodeClick = { episode, season -> played += episode.id to season },
                    onBack = { backs++ }
                )
            }
        }
        waitFor { shown("Quiet Valley") }
        rule.onNodeWithText("Quiet Valley").performClick()
    }

    @Test
    fun seriesOpensOnItsFirstSeasonAndAnEpisodePlaysWithThePickedSeason() {
        openQuietValley(initialSeason = null)
        // Two spaces separate the episode number from its title in the row text, and the match is
        // exact.
        waitFor { shown("E1  Arrival") }
        rule.onNodeWithText("EPIZODE - SEZONA 1").assertExists()

        rule.onNodeWithText("Season 2").performClick()
        waitFor { shown("E2  Spring Market") && !shown("E1  Arrival") }
        rule.onNodeWithText("E2  Spring Market").performClick()
        // Episode 50202 is reported with season 2, the season picked on screen, not the null given
        // as the initial season.
        assertEquals(listOf(50202 to 2), played)

        rule.onNodeWithContentDescription("Nazad").performClick()
        assertEquals(1, backs)
    }

    @Test
    fun detailsOpenOnTheSeasonTheyAreGiven() {
        openQuietValley(initialSeason = 2)
        waitFor { shown("E1  The Road") }
        rule.onNodeWithText("EPIZODE - SEZONA 2").assertExists()
        // With season 2 given, season 1's episodes never appear.
        assertFalse(shown("E1  Arrival"))
    }

    @Test
    fun theLastPickedCategoryStaysWhenAnEarlierOneAnswersLater() {
        val proxy = SlowCategoryProxy(slowCategory = "20")
        // Created outside the composition so the test can call load and loadCategory on it
        // directly on the UI thread.
        val vm = SeriesViewModel()
        rule.setContent { SeriesScreen(vm, onSeriesClick = {}, onBack = {}) }
        rule.runOnUiThread { vm.load(PlaylistSource.XtreamCodes(proxy.url, "demo", "demo123")) }
        waitFor { shown("Quiet Valley") }
        rule.onAllNodesWithText("Drama")[0].performClick() // the chip, before the card's genre
        waitFor { proxy.slowAsked }
        // Then a category with no series yet, which the stand-in answers at once.
        rule.runOnUiThread { vm.loadCategory("21") }
        waitFor { shown("Nema serija.") }
        waitFor { proxy.slowAnswered }
        // Quiet Valley must not come back within 1.5 seconds after Drama's slow answer has
        // arrived.
        assertTrue(runCatching { rule.waitUntil(1_500) { shown("Quiet Valley") } }.isFailure)
    }
}
