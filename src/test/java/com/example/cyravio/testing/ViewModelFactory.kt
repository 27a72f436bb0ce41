package com.example.cyravio.testing

import androidx.lifecycle.ViewModelProvider

/**
 * The default view model factory is a process-wide singleton that keeps the first Application it
 * saw; Robolectric makes a new Application for each test, so a test that starts MainActivity drops
 * it first, as a new app process would start without it.
 */
fun forgetEarlierApplication() {
    ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
        .apply { isAccessible = true }
        .set(null, null)
}
