/*
 * Holds two reusable composable icon lambdas, a back arrow and a refresh arrow. Each has its own
 * fixed tint and a content description, the text that accessibility services read for the icon.
 */
package com.example.cyravio.tv.channels

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

object TvChannelListIcons {

    internal val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.ArrowBack,
            contentDescription = "Nazad",
            tint = TvChannelWhite
        )
    }

    internal val refreshIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Refresh,
            contentDescription = "Osveži",
            tint = TvChannelOrangeBright
        )
    }
}
