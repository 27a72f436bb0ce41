/*
 * Holds two chevron icon lambdas, one per direction, created once so the channel navigation
 * buttons can take them as slots.
 */
package com.example.cyravio.ui.player

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

// Previous / next channel icons for the navigation buttons.
internal object PlayerChannelNavigationIcons {
    /**
     * The left chevron stands for the previous channel.
     */
    internal val previousChannelIcon: @Composable () -> Unit = {
        Icon(Icons.Default.ChevronLeft, contentDescription = "Prethodni kanal")
    }

    /**
     * The right chevron stands for the next channel, and its description is the accessibility
     * label.
     */
    internal val nextChannelIcon: @Composable () -> Unit = {
        Icon(Icons.Default.ChevronRight, contentDescription = "Sledeći kanal")
    }
}
