/*
 * Draws a fixed, stateless pill that lists the remote keys for the player: a Row with a panel
 * background, a 1dp border and padding, holding a single semibold 12sp text.
 */
package com.example.cyravio.tv.player

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun TvPlayerControlsHint() {
    // The background and the border share the same 14dp rounded shape, so the border follows the
    // filled corners. The padding comes last, so it sets the text in from the border.
    Row(
        modifier = Modifier
            .background(
                color = TvPlayerPanel,
                shape = RoundedCornerShape(14.dp)
            )
            .border(
                width = 1.dp,
                color = TvPlayerBorder,
                shape = RoundedCornerShape(14.dp)
            )
            .padding(
                horizontal = 18.dp,
                vertical = 10.dp
            ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // All four key hints, separated by bullets, are one literal string, so relabeling a key
        // means editing this text.
        Text(
            text = "▲ Prethodni   •   ▼ Sledeći   •   OK Info   •   BACK Nazad",
            color = TvPlayerWhite,
            fontSize = 12.sp,
            fontWeight = FontWeight.SemiBold
        )
    }
}
