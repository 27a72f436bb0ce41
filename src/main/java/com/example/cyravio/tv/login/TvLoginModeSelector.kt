/*
 * Draws a stateless two-button toggle for the login mode. The caller supplies the current mode,
 * and it gets the chosen mode back through onModeChange, which it must use to recompose.
 */
package com.example.cyravio.tv.login

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
internal fun TvLoginModeSelector(
    mode: TvLoginMode,
    height: Dp,
    xtreamModifier: Modifier,
    onModeChange: (TvLoginMode) -> Unit,
) {
    // The same 14dp shape is used for both clip and border, so the translucent fill and the
    // outline line up. The 4dp padding insets the buttons.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(height)
            .clip(RoundedCornerShape(14.dp))
            .background(Color.Black.copy(alpha = 0.72f))
            .border(1.dp, tvFieldBorder, RoundedCornerShape(14.dp))
            .padding(4.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Only this button receives xtreamModifier, with weight(1f) chained on so both buttons
        // still split the width equally.
        TvModeButton(
            text = "XTREAM CODES",
            selected = mode == TvLoginMode.XTREAM,
            modifier = xtreamModifier.weight(1f),
            onClick = { onModeChange(TvLoginMode.XTREAM) },
        )
        // A click reports DEVICE even when it is already selected. Ignoring a repeated choice is
        // left to onModeChange.
        TvModeButton(
            text = "DEVICE LOGIN",
            selected = mode == TvLoginMode.DEVICE,
            modifier = Modifier.weight(1f),
            onClick = { onModeChange(TvLoginMode.DEVICE) },
        )
    }
}
