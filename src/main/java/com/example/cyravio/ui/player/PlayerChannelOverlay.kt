/*
 * Shows the channels of one category as a horizontally scrolling strip of logo tiles and reports a
 * tap through onChannelSelected. The caller owns the channel list and the playing channel. This
 * composable keeps only its own scroll state and moves it to the playing channel whenever that
 * channel or the list changes. Tiles are keyed by channel id, and the shared spacer lambdas from
 * ChannelOverlaySpacers sit before and after them. The highlight on each tile comes from comparing
 * its id with currentChannel.id.
 */
package com.example.cyravio.ui.player

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.cyravio.core.domain.model.Channel
import com.example.cyravio.ui.home.OrangeBright

/**
 * The category's channels in one horizontal row, opened by a swipe up over the player; the playing
 * channel is outlined and the row starts scrolled to it. A tap reports the channel picked.
 */
@Composable
fun PlayerChannelOverlay(
    channels: List<Channel>,
    currentChannel: Channel,
    onChannelSelected: (Channel) -> Unit
) {
    // Remembered across recompositions, so the row keeps the user's own scrolling until the effect
    // below moves it.
    val listState = rememberLazyListState()

    // Item 0 is the leading spacer, so channel i sits at item i + 1.
    LaunchedEffect(currentChannel.id, channels) {
        // Gives -1 when the playing channel is not in this list, and the row is then left where it
        // is.
        val index = channels.indexOfFirst { it.id == currentChannel.id }
        // For example, with the playing channel third in the list, index is 2 and the row scrolls
        // to item 3, which places that tile at the start of the row.
        if (index >= 0) listState.scrollToItem(index + 1)
    }

    // Only a null category name falls back to "Kanali"; an empty name is shown as it is.
    Column(modifier = Modifier.fillMaxWidth()) {
        Text(
            text = currentChannel.categoryName ?: "Kanali",
            color = Color.White,
            style = MaterialTheme.typography.titleSmall,
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp)
        )
        // spacedBy also puts its 8 dp gap next to the spacer items, so the first tile starts 6 + 8
        // = 14 dp from the edge.
        LazyRow(
            state = listState,
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            item(content = ChannelOverlaySpacers.leadingSpacer)
            // Ids must be unique within the list, since LazyRow rejects duplicate keys. Keying by
            // id also keeps each tile's identity when the list is reordered.
            items(channels, key = { it.id }) { channel ->
                val isCurrent = channel.id == currentChannel.id
                // Clip comes before background so the fill is rounded. Clickable comes before
                // padding so the whole 96 dp tile, padding included, takes the tap. Tiles that are
                // not playing get a zero-width border.
                Column(
                    modifier = Modifier
                        .width(96.dp)
                        .clip(RoundedCornerShape(10.dp))
                        .background(Color.White.copy(alpha = if (isCurrent) 0.22f else 0.08f))
                        .border(
                            width = if (isCurrent) 2.dp else 0.dp,
                            color = if (isCurrent) OrangeBright else Color.Transparent,
                            shape = RoundedCornerShape(10.dp)
                        )
                        .clickable { onChannelSelected(channel) }
                        .padding(6.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // No description is set because the channel name below the logo labels the
                    // tile.
                    AsyncImage(
                        model = channel.logoUrl,
                        contentDescription = null,
                        modifier = Modifier.size(44.dp)
                    )
                    Spacer(Modifier.height(4.dp))
                    // One line with an ellipsis keeps every tile the same height whatever the name
                    // length.
                    Text(
                        text = channel.name,
                        color = Color.White,
                        style = MaterialTheme.typography.bodySmall,
                        fontWeight = if (isCurrent) FontWeight.Bold else FontWeight.Normal,
                        textAlign = TextAlign.Center,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }
            // Gives the last tile the same 6 dp plus 8 dp margin as the first one.
            item(content = ChannelOverlaySpacers.trailingSpacer)
        }
    }
}
