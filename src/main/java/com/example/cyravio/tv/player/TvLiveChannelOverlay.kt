/*
 * Shows the current category's channels as a horizontally scrolling row of cards over a dimmed
 * player, and holds no focus or selection of its own. The parent owns visible, selectedIndex and
 * currentChannel. A change in selectedIndex moves the highlight and scrolls the row to it, while
 * currentChannel only chooses the category title and which card is labelled as playing. Showing
 * and hiding fade in and out.
 */
package com.example.cyravio.tv.player

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cyravio.core.domain.model.Channel

/**
 * The category's channels in a row along the bottom of the player. It takes no focus: the
 * player's key handler moves selectedIndex and picks the channel; the playing one is marked.
 */
@Composable
fun TvLiveChannelOverlay(
    visible: Boolean,
    channels: List<Channel>,
    currentChannel: Channel,
    selectedIndex: Int,
    modifier: Modifier = Modifier
) {
    // After the fade-out, the content leaves composition. The list state and the scroll effect
    // below are therefore created again each time the overlay is shown, and the row starts by
    // scrolling to the current selectedIndex.
    AnimatedVisibility(
        visible = visible,
        modifier = modifier,
        enter = fadeIn(),
        exit = fadeOut()
    ) {
        val listState = rememberLazyListState()

        // Keeps the selected channel in view as Left/Right move it.
        LaunchedEffect(selectedIndex) {
            // An index outside the list, such as -1 or an index past the end after the list
            // shrinks, skips the scroll and leaves the row where it is.
            if (selectedIndex in channels.indices) listState.animateScrollToItem(selectedIndex)
        }

        // Dims the whole video with 30% black, and the panel is aligned to its bottom.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.30f))
        ) {
            Column(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .background(TvPlayerPanel)
                    .padding(vertical = 22.dp)
            ) {
                // The title follows the playing channel, not the selected one, and falls back to
                // "Live TV" when that channel has no category name.
                Text(
                    text = currentChannel.categoryName ?: "Live TV",
                    color = TvPlayerWhite,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.ExtraBold,
                    modifier = Modifier.padding(horizontal = 42.dp)
                )
                Spacer(Modifier.height(14.dp))
                LazyRow(
                    state = listState,
                    contentPadding = PaddingValues(horizontal = 42.dp),
                    horizontalArrangement = Arrangement.spacedBy(14.dp)
                ) {
                    // Keyed by channel id, so ids must be unique within the list.
                    itemsIndexed(channels, key = { _, channel -> channel.id }) { index, channel ->
                        val selected = index == selectedIndex
                        // The selected and playing flags are independent, so the highlighted card
                        // can differ from the one that is playing.
                        val playing = channel.id == currentChannel.id
                        Column(
                            modifier = Modifier
                                .width(180.dp)
                                .background(
                                    if (selected) TvPlayerOrange.copy(alpha = 0.22f) else Color.White.copy(alpha = 0.06f),
                                    RoundedCornerShape(14.dp)
                                )
                                .border(
                                    width = if (selected) 3.dp else 1.dp,
                                    color = if (selected) TvPlayerOrangeBright else TvPlayerBorder,
                                    shape = RoundedCornerShape(14.dp)
                                )
                                .padding(14.dp)
                        ) {
                            // Each card shows the channel's logo from its logoUrl above the name.
                            TvPlayerChannelLogo(channel.logoUrl)
                            Spacer(Modifier.height(10.dp))
                            Text(
                                text = channel.name,
                                color = TvPlayerWhite,
                                fontSize = 15.sp,
                                fontWeight = if (selected) FontWeight.ExtraBold else FontWeight.Bold,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis
                            )
                            // Numbers are 1-based: the card at index 0 shows "1", or "1 • Sada
                            // gledate" in orange when it is the playing channel.
                            Text(
                                text = if (playing) "${index + 1} • Sada gledate" else "${index + 1}",
                                color = if (playing) TvPlayerOrangeBright else TvPlayerGray,
                                fontSize = 12.sp,
                                fontWeight = FontWeight.SemiBold
                            )
                        }
                    }
                }
            }
        }
    }
}
