package com.example.cyravio.ui.player

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Shared spacer items placed before and after the channel entries in the overlay's lazy row.
internal object ChannelOverlaySpacers {
    /**
     * Both spacers draw the same 6 dp gap. Keep their widths equal so the spacing between channels
     * stays uniform.
     */
    internal val leadingSpacer: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.width(6.dp))
    }
    internal val trailingSpacer: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.width(6.dp))
    }
}
