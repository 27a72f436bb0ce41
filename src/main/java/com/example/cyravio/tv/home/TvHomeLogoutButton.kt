/*
 * Draws a remote-focusable logout pill with an exit icon and a fixed label, calling the given
 * callback when activated. Focus state is tracked locally and drives the background colour and
 * border thickness, so the button's look follows D-pad focus without outside state.
 */
package com.example.cyravio.tv.home

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExitToApp
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.cyravio.tv.tvRemoteClickable

@Composable
fun TvHomeLogoutButton(onClick: () -> Unit) {
    // Kept via remember so it survives recomposition; it starts false, so the unfocused look shows
    // until focus arrives.
    var focused by remember { mutableStateOf(false) }
    // Clip precedes background and border so both follow the 12 dp rounded shape; padding comes
    // last, insetting the icon and text inside the drawn pill instead of growing its outer edge.
    Row(
        modifier = Modifier
            .height(44.dp).clip(RoundedCornerShape(12.dp))
            .background(if (focused) tvHomeLogoutFocused else tvHomeButtonBackground)
            .border(if (focused) 3.dp else 1.dp, if (focused) Color.White else Color.White.copy(alpha = .10f), RoundedCornerShape(12.dp))
            .onFocusChanged { focused = it.isFocused }
            .tvRemoteClickable(onClick = onClick)
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The null contentDescription leaves the icon decorative; the adjacent text supplies the
        // label.
        Icon(
            imageVector = Icons.Default.ExitToApp,
            contentDescription = null,
            modifier = Modifier.size(19.dp),
            tint = Color.White
        )
        Spacer(Modifier.width(8.dp))
        Text(
            text = "ODJAVA",
            color = Color.White,
            fontSize = 12.sp,
            fontWeight = FontWeight.ExtraBold
        )
    }
}
