/*
 * Holds reusable button bodies as composable lambdas with a RowScope receiver, so a caller can
 * pass them straight into a button's content slot, where children are laid out in a row.
 */
package com.example.cyravio.ui.login

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Because this is an object, each lambda is created once and shared by every call site instead of
 * being rebuilt for each use.
 */
internal object XtreamLoginButtonContents {

    // Content of the "TEST LISTA" text button
    internal val testListButtonContent: @Composable RowScope.() -> Unit = {
        Text(text = "TEST LISTA", color = OrangeBright, fontWeight = FontWeight.Bold)
    }

    // Content of the activation check button
    internal val checkActivationButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.Refresh,
            contentDescription = null,
            tint = Color.White,
        )
        Spacer(modifier = Modifier.width(8.dp))
        Text(text = "PROVERI AKTIVACIJU", color = Color.White, fontWeight = FontWeight.ExtraBold)
    }
}
