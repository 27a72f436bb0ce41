package com.example.cyravio.ui.player

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Shared spacer items placed between channel entries in the slide's lazy row.
internal object ComposableSingletonsChannelSlideKt {
    /**
     * Both spacers draw the same 6 dp gap. Keep their widths equal so the spacing between channels
     * stays uniform.
     */
    internal var lambda_1: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.width(6.dp))
    }
    internal var lambda_2: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.width(6.dp))
    }
}
