/*
 * Checks AppUpdateGate against update servers started from MakerStub.java, chosen through the
 * cyravio.update.url system property before composing. Each test wraps a plain Text as the gate's
 * content and waits for the offered version to show. In the required case the update downloads and
 * must launch an install intent through the FileProvider. In the optional case KASNIJE must hide
 * the prompt and reveal the content. The property is saved before each test and restored after it,
 * so later tests see the value that held at setup.
 */
package com.example.cyravio.ui.update

import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.compose.material3.Text
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.example.cyravio.testing.StubServers
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The update gate against update stand-ins offering version 2 (optional) and 3 (required); the app is version 1. */
@RunWith(RobolectricTestRunner::class)
class AppUpdateGateTest {
    @get:Rule val rule = createComposeRule()

    private var defaultUrl: String? = null

    @Before
    fun keepTheDefaultStandIn() {
        StubServers.maker
        // Read after StubServers.maker has been evaluated, so the saved value is whatever holds
        // once that has run.
        defaultUrl = System.getProperty("cyravio.update.url")
    }

    @After
    fun restoreTheDefaultStandIn() {
        System.setProperty("cyravio.update.url", defaultUrl!!)
    }

    private fun waitFor(condition: () -> Boolean) =
        rule.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); condition() }

    private fun shown(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun requiredUpdateHasNoLaterAndDownloadsWithProgressIntoTheInstallIntent() {
        // Set before composing so the gate's version check goes to the server that requires
        // version 3.
        System.setProperty("cyravio.update.url", requiredVersion3)
        rule.setContent { AppUpdateGate { Text("SADRŽAJ APLIKACIJE") } }
        waitFor { shown("Nova verzija: 3.0") }
        rule.onNodeWithText("KASNIJE").assertDoesNotExist()

        rule.onNodeWithText("AŽURIRAJ").performClick()
        val app = ApplicationProvider.getApplicationContext<Application>()
        var install: Intent? = null
        // Robolectric records started activities instead of launching them, so the wait polls
        // until the install intent shows up.
        waitFor { install = shadowOf(app).nextStartedActivity; install != null }
        // After the intent has started, the progress text still reads 100%.
        rule.onNodeWithText("Preuzimanje ažuriranja... 100%").assertExists()

        assertEquals(Intent.ACTION_VIEW, install!!.action)
        assertEquals("application/vnd.android.package-archive", install!!.type)
        // The installer needs read access to the content URI, so this flag must be set on the
        // intent.
        assertNotEquals(0, install!!.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION)
        assertEquals("com.example.cyravio.fileprovider", install!!.data!!.authority)
        // The URI names the file the stand-in served: update_file_paths shares the cache's updates/ as "updates".
        assertEquals(
            "Placeholder APK 3.0 (3) from the update stand-in\n",
            File(app.cacheDir, install!!.data!!.path!!).readText()
        )
    }

    @Test
    fun laterHidesAnOptionalUpdate() {
        System.setProperty("cyravio.update.url", optionalVersion2)
        rule.setContent { AppUpdateGate { Text("SADRŽAJ APLIKACIJE") } }
        waitFor { shown("Nova verzija: 2.0") }
        rule.onNodeWithText("KASNIJE").performClick()
        rule.onNodeWithText("DOSTUPNO JE AŽURIRANJE").assertDoesNotExist()
        rule.onNodeWithText("SADRŽAJ APLIKACIJE").assertExists()
    }

    companion object {
        /**
         * Being lazy, each server starts only the first time a test reads it and is then kept for
         * the rest of the class.
         */
        private val optionalVersion2 by lazy { StubServers.start("MakerStub.java", "2", "2.0", "false") }
        private val requiredVersion3 by lazy { StubServers.start("MakerStub.java", "3", "3.0", "true") }
    }
}
