/*
 * Holds the composable content for the device-login screen's slots: two tab icons and the inner
 * row of a refresh button. The icons and button content read the shared colours tvOrange and
 * tvOrangeBright, so changing those values recolours every use. The refresh content has a RowScope
 * receiver, so only a Row-based slot, such as a Material3 button's content, can host it.
 */
package com.example.cyravio.tv.login

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Devices
import androidx.compose.material.icons.filled.Key
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Each lambda is stored once in this object, so every use shares the same instance.
 */
internal object TvDeviceLoginSlotContents {
    // ──────────────────────────────────────────────────────────────────────
    // Tab: Devices ikona
    // ──────────────────────────────────────────────────────────────────────
    internal val macAddressIcon: @Composable () -> Unit = @Composable {
        // The null content description marks the icon as decorative, so accessibility services
        // skip it; the tab label must carry the meaning.
        Icon(Icons.Default.Devices, null, Modifier.size(18.dp), tint = tvOrange)
    }

    // ──────────────────────────────────────────────────────────────────────
    // Tab: Key ikona
    // ──────────────────────────────────────────────────────────────────────
    internal val deviceKeyIcon: @Composable () -> Unit = @Composable {
        // Uses the same 18dp size and tint as macAddressIcon so both tab icons line up.
        Icon(Icons.Default.Key, null, Modifier.size(18.dp), tint = tvOrange)
    }

    // ──────────────────────────────────────────────────────────────────────
    // "OSVEŽI PODATKE" dugme (RowScope button)
    // ──────────────────────────────────────────────────────────────────────
    internal val refreshButtonContent: @Composable RowScope.() -> Unit = @Composable {
        // At 16dp, this icon is smaller than the 18dp tab icons to fit the 10sp label beside it.
        Icon(Icons.Default.Refresh, null, Modifier.size(16.dp), tint = tvOrangeBright)
        // The 5dp gap separates the icon from the label inside the row.
        Spacer(Modifier.width(5.dp))
        Text(
            "OSVEŽI PODATKE",
            fontSize   = 10.sp,
            color      = tvOrangeBright,
            fontWeight = FontWeight.Bold,
        )
    }
}
