/*
 * Provides the inner row content for the "TEST LISTA" button, kept in an object so every use
 * shares the same lambda instance.
 */
package com.example.cyravio.tv.login

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal object TvXtreamLoginButtonContents {
    // ──────────────────────────────────────────────────────────────────────
    // "TEST LISTA" dugme (RowScope)
    // ──────────────────────────────────────────────────────────────────────
    internal val testListButtonContent: @Composable RowScope.() -> Unit = @Composable {
        // The label is text only with no icon, at 11sp in bold tvOrangeBright.
        Text("TEST LISTA", fontSize = 11.sp, color = tvOrangeBright, fontWeight = FontWeight.Bold)
    }
}
