/*
 * Calls AuthViewModel directly, without any UI, against the StubServers Xtream and maker servers.
 * It checks the view model's state flows together with what XtreamPreferences keeps for the same
 * Application. Results arrive on the main looper, so each test starts a call and then runs the
 * looper through waitFor until its callback or state shows the outcome.
 */
package com.example.cyravio.ui.auth

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.cyravio.core.domain.model.PlaylistSource
import com.example.cyravio.data.XtreamPreferences
import com.example.cyravio.testing.StubServers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AuthViewModelTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own view model and
     * preferences over the test Application.
     */
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val maker = StubServers.maker
    private val viewModel = AuthViewModel(app)
    private val preferences = XtreamPreferences(app)

    /** Runs the main looper (where viewModelScope resumes) until the condition holds. */
    private fun waitFor(condition: () -> Boolean) {
        // Polls every 10 ms and fails with "timed out" after 10 s instead of hanging.
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun xtreamLoginSavesTheLoginAndManualLogoutClearsIt() {
        val source = PlaylistSource.XtreamCodes(StubServers.xtream, "demo", "demo123")
        var home = false
        viewModel.loginXtream(source) { home = true }
        waitFor { home }

        assertEquals("demo", viewModel.account.value?.username)
        assertEquals(source, viewModel.currentSource.value)
        // A successful login also stores the source in preferences.
        assertEquals(source, preferences.getLogin())

        var loggedOut = false
        viewModel.manualLogout { loggedOut = true }
        waitFor { loggedOut }

        // The manual logout is reported to the maker server as a device log line that ends with
        // this MAC, key and event.
        val event = "mac=${viewModel.getDeviceMac()} device_key=${viewModel.getDeviceKey()} event=manual_logout"
        waitFor { StubServers.printed(maker).any { it.startsWith("device log: ") && it.endsWith(event) } }
        assertNull(viewModel.account.value)
        assertNull(viewModel.currentSource.value)
        assertNull(preferences.getLogin())
    }

    @Test
    fun wrongPasswordLeavesTheErrorInError() {
        // The success callback throws if it is called, so reaching it fails the test.
        viewModel.loginXtream(PlaylistSource.XtreamCodes(StubServers.xtream, "demo", "wrong")) { error("logged in") }
        // loading returning to false marks the end of the refused request.
        waitFor { !viewModel.loading.value }

        assertEquals("Pogrešno korisničko ime ili lozinka.", viewModel.error.value)
        assertNull(viewModel.account.value)
        assertNull(preferences.getLogin())
    }

    @Test
    fun refusedDeviceActivationReportsTheMessage() {
        val mac = viewModel.getDeviceMac()
        var result: Pair<Boolean, String>? = null
        viewModel.checkDeviceActivation(mac, viewModel.getDeviceKey()) { activated, message -> result = activated to message }
        waitFor { result != null }

        // The message carries the MAC in upper case; a refused activation arrives as a callback
        // result and leaves error, loading and currentSource untouched.
        assertEquals(false to "Device ${mac.uppercase()} is not activated.", result)
        assertNull(viewModel.error.value)
        assertFalse(viewModel.loading.value)
        assertNull(viewModel.currentSource.value)
    }
}
