package com.example.cyravio.ui.xtream

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Shared composable lambdas used as button contents on the Xtream home screen.
 */
object `ComposableSingletons$XtreamHomeScreenKt` {

    /** Content of the live TV button. */
    internal val lambda_1: @Composable RowScope.() -> Unit = { Text("LIVE TV") }

    /** Content of the sign-out text button. */
    internal val lambda_2: @Composable RowScope.() -> Unit = { Text("Odjavi se") }
}
