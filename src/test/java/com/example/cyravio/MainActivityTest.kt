package com.example.cyravio

import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.cyravio.core.domain.model.PlaylistSource
import com.example.cyravio.data.XtreamPreferences
import com.example.cyravio.testing.StubServers
import com.example.cyravio.testing.followTelevisionQualifier
import com.example.cyravio.testing.forgetEarlierApplication
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The whole app from MainActivity, against the stand-ins: login, Home, Live TV, a channel, back, logout. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    init {
        StubServers.maker
        followTelevisionQualifier()
        forgetEarlierApplication()
    }

    /**
     * Matches by substring, so a date or name inside a longer label also counts.
     */
    private fun waitFor(text: String) = rule.waitUntil(15_000) {
        shadowOf(Looper.getMainLooper()).idle()
        rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * Exact match, unlike waitFor, so "Sve" is not satisfied by a longer label that contains it.
     */
    private fun gone(text: String) = rule.waitUntil(15_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

    /**
     * Lets the composition settle first, then presses back on the UI thread, where the dispatcher
     * is used.
     */
    private fun back() {
        rule.waitForIdle()
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
    }

    private fun logIn() {
        waitFor("APK NIJE AKTIVIRAN")
        waitFor("LOGIN")
        // The three text fields are taken by position: server address, username, password.
        listOf(StubServers.xtream, "demo", "demo123").forEachIndexed { i, text ->
            rule.onAllNodes(hasSetTextAction())[i].performTextInput(text)
        }
        rule.onNodeWithText("LOGIN").performSemanticsAction(SemanticsActions.OnClick)
        // The Home shows the account's expiration date once the login has gone through.
        waitFor("01.01.2030")
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun phone() {
        logIn()
        rule.onNodeWithText("LIVE TV").performClick()
        waitFor("Stub News One")
        rule.onNodeWithText("Stub News One").performClick()
        // Opening a channel hides the list, and back must bring it up again.
        gone("Sve")
        back()
        waitFor("Sve")
        back()
        waitFor("LIVE TV")
        // Tapping the username reveals the ODJAVA entry that ends the session.
        rule.onNodeWithText("demo").performClick()
        rule.onNodeWithText("ODJAVA").performClick()
        waitFor("LOGIN")
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun phonePlaylistFromHomeSettings() {
        logIn()
        rule.onNodeWithContentDescription("Podešavanja").performClick()
        // The first text field on the settings screen takes a full get.php playlist address.
        rule.onAllNodes(hasSetTextAction())[0]
            .performTextInput("${StubServers.xtream}/get.php?username=demo&password=demo123&type=m3u_plus")
        rule.onNodeWithText("Učitaj listu").performClick()
        waitFor("Stub Music Two")
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-television")
    fun tv() {
        logIn()
        // What the remote's OK does on the focused control.
        val ok = { text: String -> rule.onNodeWithText(text, substring = true).performSemanticsAction(SemanticsActions.OnClick) }
        ok("LIVE TV")
        waitFor("Stub News One")
        ok("Stub News One")
        gone("Svi kanali")
        back()
        waitFor("Svi kanali")
        back()
        waitFor("ODJAVA")
        // ODJAVA on the TV Home is reached without the username step the phone needs.
        ok("ODJAVA")
        waitFor("LOGIN")
    }
}

/** A saved login at start is checked with the device portal, which refuses: the login stays and is forgotten. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class RestoredLoginTest {
    private val preferences = XtreamPreferences(ApplicationProvider.getApplicationContext())

    init {
        StubServers.maker
        forgetEarlierApplication()
        // Saved before the rule launches the activity, so the app starts with a login already
        // stored.
        preferences.saveLogin(PlaylistSource.XtreamCodes(StubServers.xtream, "demo", "demo123"))
    }

    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun refusedDeviceLeavesTheLoginAndForgetsIt() {
        // Waits until the stored login is cleared, idling the main looper so the check's result is
        // handled.
        rule.waitUntil(15_000) {
            shadowOf(Looper.getMainLooper()).idle()
            !preferences.hasLogin()
        }
        rule.onNodeWithText("LOGIN").assertExists()
        assertTrue(StubServers.printed(StubServers.maker).any { "/api/device/account" in it })
    }
}
