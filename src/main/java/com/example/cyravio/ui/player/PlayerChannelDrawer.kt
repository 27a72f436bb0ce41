/*
 * Renders a full-height, fixed-width side panel that lists channels, marks the one now playing and
 * reports taps and close requests through callbacks. It keeps no state of its own. The header
 * shows the current channel's category name, or a fixed label when there is no current channel,
 * plus the number of channels passed in. Each row's highlight is worked out on every composition
 * by comparing ids.
 */
package com.example.cyravio.ui.player

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.cyravio.core.domain.model.Channel

@Composable
fun PlayerChannelDrawer(channels: List<Channel>, currentChannel: Channel?, onChannelClick: (Channel) -> Unit, onClose: () -> Unit, modifier: Modifier = Modifier) {
    // The caller's modifier comes first, so the fixed height and 330dp width override any size it
    // sets.
    Surface(modifier = modifier.fillMaxHeight().width(330.dp), tonalElevation = 8.dp) {
        Column {
            Row(modifier = Modifier.fillMaxWidth().padding(start = 16.dp, top = 8.dp, end = 8.dp, bottom = 8.dp)) {
                Column(modifier = Modifier.weight(1f)) { Text(currentChannel?.categoryName ?: "Kanali", style = MaterialTheme.typography.titleLarge); Text("${channels.size} kanala", style = MaterialTheme.typography.bodySmall) }
                IconButton(onClick = onClose) { Icon(Icons.Default.Close, contentDescription = "Zatvori", tint = Color.White) }
            }
            HorizontalDivider()
            // Channel ids must be unique, because LazyColumn rejects duplicate keys; keying by id
            // keeps row identity stable when the list changes.
            LazyColumn { items(channels, key = { it.id }) { channel -> val isCurrent = channel.id == currentChannel?.id
                // clickable comes before padding, so the padded area also responds to taps.
                Row(modifier = Modifier.fillMaxWidth().clickable { onChannelClick(channel) }.padding(horizontal = 16.dp, vertical = 12.dp)) {
                    Text(if (isCurrent) "▶" else " ")
                    Spacer(Modifier.width(10.dp))
                    Text(channel.name, modifier = Modifier.weight(1f), style = if (isCurrent) MaterialTheme.typography.titleMedium else MaterialTheme.typography.bodyLarge)
                } ; HorizontalDivider() } }
        }
    }
}
