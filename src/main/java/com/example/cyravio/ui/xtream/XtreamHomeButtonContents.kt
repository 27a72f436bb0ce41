package com.example.cyravio.ui.xtream

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Shared composable lambdas used as button contents on the Xtream home screen.
 */
object XtreamHomeButtonContents {

    /** Content of the live TV button. */
    internal val liveTvButtonContent: @Composable RowScope.() -> Unit = { Text("LIVE TV") }

    /** Content of the sign-out text button. */
    internal val signOutButtonContent: @Composable RowScope.() -> Unit = { Text("Odjavi se") }
}
