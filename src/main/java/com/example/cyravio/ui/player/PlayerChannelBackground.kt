/*
 * Wraps caller content in a full-width box with a translucent black, rounded backdrop, so channel
 * info stays readable over the picture. The content runs in the box's scope.
 */
package com.example.cyravio.ui.player

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun PlayerChannelBackground(content: @Composable BoxScope.() -> Unit) {
    // Modifier order matters here: the first padding is a margin outside the backdrop, and the
    // second insets the content inside it.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 6.dp, vertical = 4.dp)
            .background(Color.Black.copy(alpha = 0.3f), RoundedCornerShape(12.dp))
            .padding(horizontal = 4.dp, vertical = 3.dp),
        content = content
    )
}
