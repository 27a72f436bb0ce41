/*
 * Builds one focusable home-screen tile: a clipped vertical gradient, a border that thickens and
 * turns white on focus, then a centered icon, a title and a subtitle. Focus is tracked in local
 * state set by onFocusChanged, and a click or OK from the remote calls onClick. The caller decides
 * the size and position through the modifier.
 */
package com.example.cyravio.tv.home

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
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
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.cyravio.tv.tvRemoteClickable

/**
 * One home category. The caller's modifier (size, and for the first card the focus requester)
 * comes first, so the focus target that tvRemoteClickable adds is the one it reaches.
 */
@Composable
fun TvHomeCategoryCard(
    modifier: Modifier,
    title: String,
    subtitle: String,
    icon: ImageVector,
    iconColor: Color,
    onClick: () -> Unit
) {
    // Only onFocusChanged writes this; focus swaps the thin border for a thick white one.
    var focused by remember { mutableStateOf(false) }
    // Clip comes before background so the gradient follows the 18dp corners. Padding comes last,
    // so it insets only the content and leaves the border on the outer edge.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(18.dp))
            .background(Brush.verticalGradient(listOf(TvHomeCardTop, TvHomeCardBottom)))
            .border(if (focused) 3.dp else 1.dp, if (focused) Color.White else Color.White.copy(alpha = .08f), RoundedCornerShape(18.dp))
            .onFocusChanged { focused = it.isFocused }
            .tvRemoteClickable(onClick = onClick)
            .padding(16.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The icon has no content description because it is decorative, and the title text carries
        // the meaning.
        Icon(icon, contentDescription = null, tint = iconColor, modifier = Modifier.size(46.dp))
        Spacer(Modifier.height(10.dp))
        Text(title, color = tvHomeTextWhite, fontSize = 20.sp, fontWeight = FontWeight.ExtraBold)
        Spacer(Modifier.height(4.dp))
        // The subtitle wraps to at most two centered lines; anything longer is cut off.
        Text(subtitle, color = tvHomeTextGray, fontSize = 12.sp, maxLines = 2, textAlign = TextAlign.Center)
    }
}
