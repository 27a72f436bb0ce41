package com.example.cyravio.testing

import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import androidx.test.core.app.ApplicationProvider
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Robolectric's UiModeManager keeps its mode type apart from the "television" qualifier, so a run
 * in the TV configuration sets it too, as a TV's system would; call before the activity starts.
 */
fun followTelevisionQualifier() {
    if ("television" in RuntimeEnvironment.getQualifiers()) {
        val uiModeManager = ApplicationProvider.getApplicationContext<Context>().getSystemService(UiModeManager::class.java)
        shadowOf(uiModeManager).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION)
    }
}
