/*
 * Exercises the phone XtreamLoginScreen wired to a real AuthViewModel in the way the @Before
 * composition joins them. onLogin goes to loginXtream and onDeviceCheck to checkDeviceActivation.
 * The shown message is the view model's error or, when that is null, the portal's message. Each
 * test types into the three text fields by index, clicks a button, then polls until a callback
 * flag flips or the expected text appears. The tests cover a successful login, a blank password
 * that disables LOGIN while TEST LISTA still works, and a device check that the maker server
 * refuses.
 */
package com.example.cyravio.ui.login

import android.app.Application
import android.os.Looper
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.cyravio.testing.StubServers
import com.example.cyravio.ui.auth.AuthViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The phone login screen with the AuthViewModel that IptvApp gives it, against the stand-ins. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class XtreamLoginScreenTest {
    @get:Rule val rule = createComposeRule()

    /**
     * It is assigned inside setContent, so it can be used only after the first composition.
     */
    private lateinit var vm: AuthViewModel
    /**
     * loginXtream's success callback flips this flag, and the test polls it rather than the
     * screen.
     */
    private var loggedIn = false
    private var testListOpened = false

    @Before
    fun setUp() {
        // Evaluated before composing, so whatever StubServers.maker does when first read has
        // happened before the view model exists.
        StubServers.maker
        rule.setContent {
            // viewModel() as IptvApp calls it, with a factory of this test's Application: the shared
            // default factory keeps the first test's Application for the whole JVM.
            vm = viewModel(factory = ViewModelProvider.AndroidViewModelFactory(LocalContext.current.applicationContext as Application))
            val loading by vm.loading.collectAsStateWithLifecycle()
            val error by vm.error.collectAsStateWithLifecycle()
            // As IptvApp joins them, the portal's message reaches the screen's message.
            var portalMessage by remember { mutableStateOf<String?>(null) }
            XtreamLoginScreen(
                onLogin = { source -> vm.loginXtream(source) { loggedIn = true } },
                onDeviceCheck = { mac, key -> vm.checkDeviceActivation(mac, key) { _, message -> portalMessage = message } },
                onTest = { testListOpened = true },
                loading = loading,
                message = error ?: portalMessage
            )
        }
    }

    /**
     * This relies on field order: the first, second and third nodes with a set-text action take
     * the server, username and password.
     */
    private fun type(server: String, username: String, password: String) {
        listOf(server, username, password).forEachIndexed { i, text ->
            rule.onAllNodes(hasSetTextAction())[i].performTextInput(text)
        }
    }

    // The view model's answers come back through the main looper, which Robolectric runs on demand.
    private fun waitFor(condition: () -> Boolean) =
        rule.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); condition() }

    /**
     * Returns true as soon as at least one node has exactly this text. It is meant to be polled
     * inside waitFor.
     */
    private fun shown(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun xtreamLoginCallsBackForHomeWithTheAccount() {
        type(StubServers.xtream, "demo", "demo123")
        rule.onNodeWithText("LOGIN").performClick()
        waitFor { loggedIn }
        assertEquals("demo", vm.account.value?.username)
    }

    @Test
    fun blankFieldIsRefusedBeforeAnyRequestAndWrongPasswordShowsTheRefusal() {
        // A password of three spaces counts as blank, so LOGIN stays disabled and no request
        // starts, which is why loading is still false below.
        type(StubServers.xtream, "demo", "   ")
        rule.onNodeWithText("LOGIN").assertIsNotEnabled()
        rule.onNodeWithText("TEST LISTA").assertIsEnabled().performClick()
        assertTrue(testListOpened)
        assertFalse(vm.loading.value)

        // This adds text to the password field so it is no longer blank and LOGIN can be clicked.
        // The server then refuses the result.
        rule.onAllNodes(hasSetTextAction())[2].performTextInput("wrong")
        rule.onNodeWithText("LOGIN").performClick()
        waitFor { shown("Pogrešno korisničko ime ili lozinka.") }
        assertFalse(loggedIn)
    }

    @Test
    fun deviceLoginShowsTheDeviceAndThePortalsRefusal() {
        rule.onNodeWithText("DEVICE LOGIN").performClick()
        // The device panel must show the view model's own MAC, key and connection type, each
        // matched as a whole node text.
        rule.onNodeWithText(vm.getDeviceMac()).assertExists()
        rule.onNodeWithText(vm.getDeviceKey()).assertExists()
        rule.onNodeWithText(vm.getDeviceConnectionType()).assertExists()
        rule.onNodeWithText("PROVERI AKTIVACIJU").performClick()
        // The text is the maker server's refusal for this MAC. It reaches the screen through
        // portalMessage, as composed in setUp.
        waitFor { shown("Device ${vm.getDeviceMac()} is not activated.") }
        // This checks the request itself: some printed line must name the account endpoint and
        // contain the device key.
        assertTrue(StubServers.printed(StubServers.maker).any { "/api/device/account" in it && vm.getDeviceKey() in it })
    }
}
