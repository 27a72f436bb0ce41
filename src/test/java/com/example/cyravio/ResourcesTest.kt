/*
 * Checks that the premiumbackground drawable resolves through the app's context under Robolectric.
 */
package com.example.cyravio

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ResourcesTest {
    @Test
    fun premiumBackgroundLoadsFromTheLinkedResources() {
        assertNotNull(ApplicationProvider.getApplicationContext<Context>().getDrawable(R.drawable.premiumbackground))
    }
}
