/*
 * Draws a row of previous and next buttons around three equally weighted names: the neighbouring
 * channel before, the current channel, and the neighbouring channel after. Neighbours are found by
 * id and wrap around at both ends of the list. The buttons only call the callbacks, so the caller
 * must pass the new channel back in for the names to change.
 */
package com.example.cyravio.ui.player

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material.icons.filled.SkipPrevious
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.cyravio.core.domain.model.Channel

@Composable
fun PlayerChannelNavigation(
    channel: Channel?,
    channels: List<Channel>,
    onPrevious: () -> Unit,
    onNext: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Nothing is drawn while no channel is given.
    if (channel == null) return

    // This is -1 when the channel's id is not in the list, and both neighbours then fall back to
    // the list ends.
    val currentIndex = channels.indexOfFirst { it.id == channel.id }
    // Index 0 wraps to the last entry: with three channels, index 0 gives channels[2]. An empty
    // list gives null, which shows as a blank name.
    val prev = if (currentIndex > 0) channels[currentIndex - 1] else channels.lastOrNull()
    // The range stops before lastIndex, so the final entry wraps to the first. A one-item list
    // shows the same channel on both sides.
    val next = if (currentIndex in 0 until channels.lastIndex) channels[currentIndex + 1] else channels.firstOrNull()

    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Previous button
        IconButton(onClick = onPrevious) {
            Icon(
                Icons.Default.SkipPrevious,
                contentDescription = "Previous channel",
                tint = Color.White
            )
        }

        // Previous channel name
        Text(
            text = prev?.name ?: "",
            style = MaterialTheme.typography.bodyMedium,
            maxLines = 1,
            modifier = Modifier.weight(1f)
        )

        // Current channel name
        Text(
            text = channel.name,
            style = MaterialTheme.typography.titleMedium,
            maxLines = 1,
            modifier = Modifier.weight(1f)
        )

        // Next channel name
        Text(
            text = next?.name ?: "",
            style = MaterialTheme.typography.bodyMedium,
            maxLines = 1,
            modifier = Modifier.weight(1f)
        )

        // Next button
        IconButton(onClick = onNext) {
            Icon(
                Icons.Default.SkipNext,
                contentDescription = "Next channel",
                tint = Color.White
            )
        }
    }
}
