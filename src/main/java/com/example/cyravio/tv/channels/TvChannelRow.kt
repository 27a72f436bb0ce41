/*
 * Draws one focusable channel entry in a TV list, showing the logo, name, category, 1-based
 * position and a play icon. A local focused flag, set only by onFocusChanged, picks the
 * background, border, font weight and tints. Gaining focus also calls onFocused, and selecting the
 * row with the remote calls onClick through tvRemoteClickable. Row height and the gap below it
 * come from TvChannelDimensions.
 */
package com.example.cyravio.tv.channels

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.cyravio.tv.tvRemoteClickable
import com.cyravio.core.domain.model.Channel

@Composable
fun TvChannelRow(
    channel: Channel,
    index: Int,
    dimensions: TvChannelDimensions,
    onFocused: () -> Unit,
    onClick: () -> Unit
) {
    // The flag is kept for each row and starts false, so the row draws unfocused until the focus
    // system reports focus.
    var focused by remember { mutableStateOf(false) }
    // The bottom padding comes before background and border, so the gap stays unpainted inside
    // itemHeight. The last horizontal padding only insets the content.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(dimensions.itemHeight)
            .padding(bottom = dimensions.itemSpacing)
            .background(if (focused) Color(0xFF1C1712) else TvChannelPanel, RoundedCornerShape(12.dp))
            .border(if (focused) 3.dp else 1.dp, if (focused) TvChannelOrange else TvChannelBorder, RoundedCornerShape(12.dp))
            .onFocusChanged { focused = it.isFocused; if (it.isFocused) onFocused() }
            .tvRemoteClickable(onClick = onClick)
            .padding(horizontal = 14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        TvChannelLogo(channel.logoUrl, focused)
        Spacer(Modifier.width(14.dp))
        // weight(1f) gives the text column the leftover width, so the number and icon keep their
        // size while long text is cut to one ellipsized line.
        Column(Modifier.weight(1f)) {
            Text(channel.name, color = Color.White, fontSize = 15.sp, fontWeight = if (focused) FontWeight.ExtraBold else FontWeight.Bold, overflow = TextOverflow.Ellipsis, maxLines = 1)
            // A null category shows "Live TV".
            Text(channel.categoryName ?: "Live TV", color = if (focused) Color.White.copy(alpha = 0.8f) else TvChannelGray, fontSize = 10.sp, overflow = TextOverflow.Ellipsis, maxLines = 1)
        }
        // index is zero-based, so index 2 displays "3".
        Text("${index + 1}", color = if (focused) TvChannelOrangeBright else TvChannelGray, fontSize = 11.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.width(10.dp))
        Icon(Icons.Default.PlayArrow, null, Modifier.size(22.dp), tint = if (focused) TvChannelOrangeBright else TvChannelGray)
    }
}
