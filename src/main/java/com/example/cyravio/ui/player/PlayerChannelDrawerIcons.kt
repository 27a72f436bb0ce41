/*
 * Holds one close-icon lambda, created once, that the drawer can pass as a content slot.
 */
package com.example.cyravio.ui.player

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

// Close icon shown in the channel drawer.
internal object PlayerChannelDrawerIcons {
    /**
     * The content description is the label that accessibility services announce.
     */
    internal val closeIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Close, contentDescription = "Zatvori")
    }
}
