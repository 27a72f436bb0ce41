/*
 * Shows the activity's system bars again on disposal, and does nothing when no activity was given.
 */
package com.example.cyravio.tv.vod

import android.app.Activity

import androidx.compose.runtime.DisposableEffectResult
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat

/** Re-shows the system bars when the screen leaves composition. */
internal class SystemBarsRestore(private val activity: Activity?) : DisposableEffectResult {
    override fun dispose() {
        // Looks up the window's insets controller only when disposing.
        activity?.let { act ->
            WindowCompat.getInsetsController(act.window, act.window.decorView)
                .show(WindowInsetsCompat.Type.systemBars())
        }
    }
}
