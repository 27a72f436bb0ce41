/*
 * Tests VodPlayerScreen by inspecting the Media3 player it creates: the media item's URI and
 * subtitle configurations come from the given stream URL and tracks. The settings panel, opened
 * from the gear, sets the display mode and subtitle size. The test checks the label, the values
 * stored in PlayerPreferences and the PlayerView resize mode. It then checks back handling, and
 * that a subtitle list changed during playback updates the same player's media item.
 */
package com.example.cyravio.ui.player

import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.core.view.children
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import com.cyravio.core.domain.model.VodTrack
import com.example.cyravio.data.preferences.PlayerPreferences
import com.example.cyravio.testing.StubServers
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VodPlayerScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    private fun playerView(view: View = rule.activity.window.decorView): PlayerView? =
        view as? PlayerView ?: (view as? ViewGroup)?.children?.firstNotNullOfOrNull { playerView(it) }

    @Test
    fun streamAndSubtitlesReachThePlayerAndTheSettingsPanelKeepsItsChoices() {
        val url = "${StubServers.xtream}/movie/demo/demo123/1001.mkv"
        // The track list is snapshot state, so replacing it later recomposes the screen with the
        // new tracks.
        var subtitles by mutableStateOf(listOf(
            VodTrack("en", "English", "${StubServers.xtream}/subtitles/1001.en.srt", isSubtitle = true),
            VodTrack("sr", "Srpski", null, isSubtitle = true)
        ))
        var backs = 0
        rule.setContent { VodPlayerScreen(streamUrl = url, title = "Harbour Run", subtitleTracks = subtitles, onBack = { backs++ }) }
        rule.waitForIdle()
        // Each non-null assertion throws if the player has no item yet, which the waitForIdle
        // above is there to avoid.
        val item = playerView()!!.player!!.currentMediaItem!!.localConfiguration!!
        assertEquals(url, item.uri.toString())
        // Only a track with a URL becomes a subtitle of the media item.
        assertEquals(listOf("en" to "English"), item.subtitleConfigurations.map { it.language to it.label })

        rule.onNodeWithText("⚙").performClick()
        rule.onNodeWithText("Zoom").performClick()
        // The first node with a SetProgress action is the subtitle size slider, since setting it
        // to 0.08 yields the 80% label and a stored subtitleTextSize of 0.08.
        rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))[0]
            .performSemanticsAction(SemanticsActions.SetProgress) { it(0.08f) }
        rule.onNodeWithText("Veličina: 80%").assertExists()
        // A fresh PlayerPreferences on the activity reads back what the panel stored.
        val preferences = PlayerPreferences(rule.activity)
        assertEquals("ZOOM", preferences.videoDisplayMode)
        assertEquals(0.08f, preferences.subtitleTextSize, 0.0001f)
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_ZOOM, playerView()!!.resizeMode)

        // Back closes the panel first, then leaves.
        rule.activity.onBackPressedDispatcher.onBackPressed()
        rule.onNodeWithText("Podešavanja plejera").assertDoesNotExist()
        // The first back press closed the panel without calling onBack.
        assertEquals(0, backs)
        rule.activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(1, backs)

        // Subtitles that arrive after playback began reach the same, still working player.
        rule.runOnIdle { subtitles = subtitles + VodTrack("fr", "Français", "${StubServers.xtream}/subtitles/1001.fr.srt", isSubtitle = true) }
        rule.waitForIdle()
        assertEquals(listOf("en", "fr"), playerView()!!.player!!.currentMediaItem!!.localConfiguration!!.subtitleConfigurations.map { it.language })
    }
}
