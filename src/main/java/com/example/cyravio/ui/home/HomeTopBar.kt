/*
 * Draws a one-row header with a logo at the start and four icon buttons pushed to the end. The
 * caller supplies one click lambda per button, and the compact flag shrinks the row, the logo and
 * the buttons together so they stay in proportion.
 */
package com.example.cyravio.ui.home

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.example.cyravio.R

/**
 * Holds no state: each click goes straight to its matching lambda, so the caller decides what
 * search, notifications, profile and settings do.
 */
@Composable
fun HomeTopBar(
    compact: Boolean,
    onSearch: () -> Unit,
    onNotifications: () -> Unit,
    onProfile: () -> Unit,
    onSettings: () -> Unit
) {
    // The row is 46dp high when compact and 52dp otherwise, and its children are centred
    // vertically, so a 42dp logo in a 52dp row gets 5dp above and below.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(if (compact) 46.dp else 52.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(
            painter = painterResource(R.drawable.online_tv_logo),
            contentDescription = "Online TV",
            modifier = Modifier.size(if (compact) 38.dp else 42.dp),
            contentScale = ContentScale.Fit
        )

        // This spacer takes all leftover width, which overrides the Start arrangement and pins the
        // buttons to the right edge.
        Spacer(modifier = Modifier.weight(1f))

        // All four buttons use the same size expression, so the button group is 4 × 38 = 152dp
        // wide when compact and 4 × 44 = 176dp otherwise.
        IconButton(onClick = onSearch, modifier = Modifier.size(if (compact) 38.dp else 44.dp)) {
            Icon(Icons.Default.Search, contentDescription = "Pretraga", tint = Color.White)
        }
        IconButton(onClick = onNotifications, modifier = Modifier.size(if (compact) 38.dp else 44.dp)) {
            Icon(Icons.Default.Notifications, contentDescription = "Obaveštenja", tint = Color.White)
        }
        IconButton(onClick = onProfile, modifier = Modifier.size(if (compact) 38.dp else 44.dp)) {
            Icon(Icons.Default.AccountCircle, contentDescription = "Profil", tint = Color.White)
        }
        IconButton(onClick = onSettings, modifier = Modifier.size(if (compact) 38.dp else 44.dp)) {
            Icon(Icons.Default.Settings, contentDescription = "Podešavanja", tint = Color.White)
        }
    }
}
