package com.example.cyravio.tv.home

import android.app.Application
import android.os.Looper
import androidx.compose.runtime.getValue
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsFocused
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.cyravio.core.domain.model.PlaylistSource
import com.example.cyravio.testing.StubServers
import com.example.cyravio.ui.auth.AuthViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The TV Home with the account that AuthViewModel logged in to at the Xtream stand-in, driven by the remote. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-television")
class TvHomeScreenTest {
    /**
     * No app activity; the content below is all that is composed.
     */
    @get:Rule val rule = createComposeRule()

    /**
     * Idles the main looper before each check so results posted there are delivered.
     */
    private fun waitFor(condition: () -> Boolean) =
        rule.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); condition() }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun homeShowsTheAccountOpensItsEntriesWithTheRemoteAndLogsOut() {
        val maker = StubServers.maker
        lateinit var vm: AuthViewModel
        val opened = mutableListOf<String>()
        var loggedOut = false
        rule.setContent {
            // viewModel() as IptvApp calls it, with a factory of this test's Application (see the login tests).
            vm = viewModel(factory = ViewModelProvider.AndroidViewModelFactory(LocalContext.current.applicationContext as Application))
            val account by vm.account.collectAsStateWithLifecycle()
            // Nothing is composed until an account exists, so after logout the Home leaves the
            // screen.
            account?.let {
                TvHomeScreen(
                    username = it.username,
                    expiration = if (it.isUnlimited) "Neograničeno" else it.expirationDate ?: "Nije dostupno",
                    onLiveTv = { opened += "live" },
                    onMovies = { opened += "movies" },
                    onSeries = { opened += "series" },
                    onLogout = { vm.manualLogout { loggedOut = true } }
                )
            }
        }
        // runOnIdle waits for the first composition, which assigns vm, so the lateinit is set
        // before it is used.
        rule.runOnIdle { vm.loginXtream(PlaylistSource.XtreamCodes(StubServers.xtream, "demo", "demo123")) {} }
        waitFor { rule.onAllNodesWithText("demo").fetchSemanticsNodes().isNotEmpty() }
        // Fails if the account or its date is null; the shown date must match the one the view
        // model holds.
        rule.onNodeWithText(vm.account.value!!.expirationDate!!).assertExists()

        // Live TV takes the first focus; the remote's centre key opens the focused card, right moves on.
        rule.mainClock.advanceTimeBy(300)
        rule.onNodeWithText("LIVE TV").assertIsFocused()
        rule.onRoot().performKeyInput { pressKey(Key.DirectionCenter) }
        rule.onRoot().performKeyInput { pressKey(Key.DirectionRight); pressKey(Key.DirectionCenter) }
        rule.onRoot().performKeyInput { pressKey(Key.DirectionRight); pressKey(Key.DirectionCenter) }
        // Each centre press reached its own entry, in the order focus moved.
        assertEquals(listOf("live", "movies", "series"), opened)

        val logoutEvents = { StubServers.printed(maker).count { "event=manual_logout" in it && vm.getDeviceKey() in it } }
        val logouts = logoutEvents()
        // A plain click, not the remote, triggers the logout here.
        rule.onNodeWithText("ODJAVA").performClick()
        waitFor { loggedOut }
        assertNull(vm.account.value)
        // The log event can arrive after the callback, so it is waited for on its own.
        waitFor { logoutEvents() > logouts }
    }
}
