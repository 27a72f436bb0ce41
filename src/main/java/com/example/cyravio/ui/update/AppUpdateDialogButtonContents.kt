/*
 * Holds a shared row-scoped composable that draws the bold KASNIJE label used as the update
 * dialog's later button content.
 */
package com.example.cyravio.ui.update

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

internal object AppUpdateDialogButtonContents {
    val laterButtonContent: @Composable RowScope.() -> Unit = {
        Text("KASNIJE", color = TextWhite, fontWeight = FontWeight.Bold)
    }
}
