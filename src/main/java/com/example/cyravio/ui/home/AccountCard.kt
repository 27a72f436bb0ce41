/*
 * Draws a dark, tappable account card that shows a username and an expiration value side by side,
 * and opens an account menu when tapped. AccountCard keeps one remembered boolean: tapping the
 * card sets it, it is passed to AccountMenu as the expanded value, and the menu's dismiss callback
 * clears it. The logout callback goes through to AccountMenu unchanged. The isLandscape flag only
 * shrinks sizes and padding so the card fits a shorter screen.
 */
package com.example.cyravio.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Bright orange accent: the tint of both icons here, shared with the other phone screens.
 */
internal val OrangeBright = Color(0xFFFF7A00)

/**
 * Both strings are shown exactly as given, with no formatting. onLogout defaults to an empty
 * lambda, so callers may leave it out.
 */
@Composable
fun AccountCard(
    username: String,
    expiration: String,
    isLandscape: Boolean,
    onLogout: () -> Unit = {}
) {
    // Because it is held with remember, the flag survives recomposition but starts false again
    // whenever this composable re-enters the composition.
    val showMenu = remember { mutableStateOf(false) }


    // The Box layers the menu over the card's area and aligns it to the bottom end corner.
    Box(
        modifier = Modifier
            .fillMaxWidth(),
        contentAlignment = Alignment.BottomEnd
    ){
        // The whole surface is the click target. Subtracting the vertical padding gives the row's
        // content height: 58 - 2*6 = 46dp in landscape and 74 - 2*9 = 56dp in portrait, enough for
        // the 32dp or 40dp divider.
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .height(if (isLandscape) 58.dp else 74.dp)
                .clickable {
                    showMenu.value = true
                },
            shape = RoundedCornerShape(17.dp),
            color = Color(0xFF11161C)
        ) {
            Row(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(
                        horizontal = if (isLandscape) 12.dp else 14.dp,
                        vertical = if (isLandscape) 6.dp else 9.dp
                    ),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // AccountCircle ikonica
                Icon(
                    imageVector = Icons.Default.AccountCircle,
                    contentDescription = null,
                    modifier = Modifier.size(if (isLandscape) 28.dp else 32.dp),
                    tint = OrangeBright
                )
                Spacer(Modifier.width(9.dp))
                // weight(1f) makes this column take all the width the fixed-size items leave,
                // which pushes the divider, calendar icon and expiration column to the right edge.
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = "NALOG",
                        color = Color(0xFF9BA3AC),
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.labelSmall
                    )
                    // The username is kept to one line, so a long name is cut off at the column's
                    // width instead of making the card taller.
                    Text(
                        text = username,
                        color = Color.White,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.bodySmall,
                        maxLines = 1
                    )
                }
                // Vertikalna linija razdvajanja
                Box(
                    modifier = Modifier
                        .width(1.dp)
                        .height(if (isLandscape) 32.dp else 40.dp)
                        .background(Color(0xFF30363D))
                )
                Spacer(Modifier.width(12.dp))
                Icon(
                    imageVector = Icons.Default.CalendarMonth,
                    contentDescription = null,
                    modifier = Modifier.size(if (isLandscape) 22.dp else 25.dp),
                    tint = OrangeBright
                )
                Spacer(Modifier.width(7.dp))
                Column(
                    modifier = Modifier
                    ,
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = "ISTIČE",
                        color = Color(0xFF9BA3AC),
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.labelSmall
                    )
                    // The expiration column has no weight, so it is as wide as its text, and a
                    // longer value narrows the username column.
                    Text(
                        text = expiration,
                        color = Color.White,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.bodySmall,
                        maxLines = 1
                    )
                }
            }
        }
        // Placed after the Surface, so it is drawn above it. Closing it through onDismiss resets
        // the flag, so the next tap can open it again.
        AccountMenu(
            expanded = showMenu.value,
            username = username,
            onDismiss = { showMenu.value = false },
            onLogout = onLogout,

            )
    }
}
