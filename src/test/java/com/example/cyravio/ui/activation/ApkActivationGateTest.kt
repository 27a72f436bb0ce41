/*
 * Composes ApkActivationGate around a piece of marked content and checks it against
 * StubServers.maker, which never activates this installation. The test registers the same device
 * token itself to learn which code the gate should show. It then reads the server's request log to
 * see that status checks keep repeating while the gate stays in its not-activated state.
 */
package com.example.cyravio.ui.activation

import android.os.Looper
import androidx.compose.material3.Text
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ApplicationProvider
import com.example.cyravio.data.ApkActivationClient
import com.example.cyravio.data.ApkDeviceTokenManager
import com.example.cyravio.testing.StubServers
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The APK activation gate against the activation stand-in, which always refuses. */
@RunWith(RobolectricTestRunner::class)
class ApkActivationGateTest {
    @get:Rule val rule = createComposeRule()

    private fun waitFor(condition: () -> Boolean) =
        rule.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); condition() }

    @Test
    fun gateShowsTheServersCodeKeepsPollingAndStaysClosed() {
        val maker = StubServers.maker
        rule.setContent { ApkActivationGate { Text("SADRŽAJ APLIKACIJE") } }
        // The token the gate registered is the one kept for this installation.
        val token = ApkDeviceTokenManager.getDeviceToken(ApplicationProvider.getApplicationContext())
        // Registering the kept token again returns the code that the gate is expected to display.
        val code = runBlocking { ApkActivationClient().register(token).code }!!

        waitFor { rule.onAllNodesWithText(code).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("APK NIJE AKTIVIRAN").assertExists()
        // The wrapped content is in the node tree alongside the gate's message.
        rule.onNodeWithText("SADRŽAJ APLIKACIJE").assertExists()

        // Two or more status requests carrying the token show that the gate keeps polling.
        waitFor { StubServers.printed(maker).count { "/api/apk/status" in it && token in it } >= 2 }
        rule.onNodeWithText("APK NIJE AKTIVIRAN").assertExists()
        rule.onNodeWithText("Čeka se aktivacija...").assertExists()
    }
}
