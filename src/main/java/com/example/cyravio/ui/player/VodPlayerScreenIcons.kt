/*
 * Holds a single settings-icon lambda that the VOD player controls use as a button's content.
 */
package com.example.cyravio.ui.player

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// Settings icon for the VOD player controls.
internal object VodPlayerScreenIcons {
    /**
     * The tint is set to white, so it does not pick up the surrounding content color.
     */
    internal val settingsIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Settings, contentDescription = "Podešavanja plejera", tint = Color.White)
    }
}
