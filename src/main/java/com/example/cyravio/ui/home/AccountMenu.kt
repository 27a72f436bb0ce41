/*
 * Draws the dropdown behind the home screen's account card: a bold user name, a divider and a
 * single logout item. The caller holds visibility through expanded, and both ways out, a dismiss
 * request and the logout click, go through onDismiss.
 */
package com.example.cyravio.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ExitToApp
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * The account card's menu: the signed-in user name and the logout entry. Choosing logout closes
 * the menu first.
 */
@Composable
fun AccountMenu(
    expanded: Boolean,
    username: String,
    onDismiss: () -> Unit,
    onLogout: () -> Unit
) {
    // Tapping outside or pressing back ends in onDismissRequest; the menu closes only once the
    // caller sets expanded to false.
    DropdownMenu(
        expanded = expanded,
        onDismissRequest = onDismiss,
        modifier = Modifier.background(Color(0xFF11161C))
    ) {
        // The name is plain text, not a menu item, so it cannot be chosen; maxLines = 1 keeps a
        // long name to one line.
        Text(
            text = username,
            color = Color.White,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.bodySmall,
            maxLines = 1,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)
        )
        HorizontalDivider(color = Color(0xFF30363D))
        DropdownMenuItem(
            text = { Text("ODJAVA", color = Color.White, fontWeight = FontWeight.ExtraBold) },
            leadingIcon = {
                Icon(Icons.AutoMirrored.Filled.ExitToApp, contentDescription = null, tint = OrangeBright)
            },
            onClick = {
                onDismiss()
                onLogout()
            }
        )
    }
}
