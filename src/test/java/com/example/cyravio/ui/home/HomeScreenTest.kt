/*
 * Drives the phone HomeScreen through a real AuthViewModel. The composition shows Home only once
 * the view model's account flow holds an account, so the test first logs in with loginXtream
 * against StubServers.xtream and waits for the expiration text. It then clicks the three entry
 * tiles and checks each callback in order. Last, it logs out through the account menu, then checks
 * that the account clears and that a new manual_logout line carrying the device key appears in
 * StubServers.printed for the maker server.
 */
package com.example.cyravio.ui.home

import android.app.Application
import android.os.Looper
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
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

/** The phone Home with the account that AuthViewModel logged in to at the Xtream stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class HomeScreenTest {
    @get:Rule val rule = createComposeRule()

    /**
     * On each poll it idles Robolectric's main looper, so callbacks posted by the view model run
     * before the condition is checked again. It gives up after ten seconds.
     */
    private fun waitFor(condition: () -> Boolean) =
        rule.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); condition() }

    @Test
    fun homeShowsTheAccountOpensItsEntriesAndLogsOutThroughTheAccountMenu() {
        val maker = StubServers.maker
        lateinit var vm: AuthViewModel
        val opened = mutableListOf<String>()
        var loggedOut = false
        rule.setContent {
            // viewModel() as IptvApp calls it, with a factory of this test's Application (see the login tests).
            vm = viewModel(factory = ViewModelProvider.AndroidViewModelFactory(LocalContext.current.applicationContext as Application))
            val account by vm.account.collectAsStateWithLifecycle()
            // IptvApp's values for Home: the account's name, and "Neograničeno" for an unlimited account.
            account?.let {
                HomeScreen(
                    username = it.username,
                    expiration = if (it.isUnlimited) "Neograničeno" else it.expirationDate ?: "Nije dostupno",
                    onLiveTv = { opened += "live" },
                    onMovies = { opened += "movies" },
                    onSeries = { opened += "series" },
                    onLogout = { vm.manualLogout { loggedOut = true } }
                )
            }
        }
        // runOnIdle starts the login only after the first composition has assigned vm. The empty
        // callback is not needed because the wait below watches the screen.
        rule.runOnIdle { vm.loginXtream(PlaylistSource.XtreamCodes(StubServers.xtream, "family", "family123")) {} }
        // Neograničeno is passed only when isUnlimited is true, so seeing it shows both that login
        // finished and that the family account is unlimited.
        waitFor { rule.onAllNodesWithText("Neograničeno").fetchSemanticsNodes().isNotEmpty() }

        listOf("LIVE TV", "FILMOVI", "SERIJE").forEach { rule.onNodeWithText(it).performClick() }
        assertEquals(listOf("live", "movies", "series"), opened)

        // The count is taken before logging out so the final wait needs a new event, not a line
        // already printed by earlier tests sharing the same server.
        val logoutEvents = { StubServers.printed(maker).count { "event=manual_logout" in it && vm.getDeviceKey() in it } }
        val logouts = logoutEvents()
        // Clicking the username opens the account menu that holds ODJAVA.
        rule.onNodeWithText("family").performClick()
        rule.onNodeWithText("ODJAVA").performClick()
        waitFor { loggedOut }
        assertNull(vm.account.value)
        waitFor { logoutEvents() > logouts }
    }
}
