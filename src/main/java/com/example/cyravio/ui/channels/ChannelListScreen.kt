/*
 * Shows the live channel list for a ChannelListUiState: a spinner while loading, the error message
 * on failure, or category chips over a channel column once loaded. The screen holds three pieces
 * of local state, the chosen category text, the favourite ids and the favourites-only flag, and
 * each recomposition refilters the loaded channels by all three. Chip and channel rows are drawn
 * by index through content objects remembered against their lists, so those objects are rebuilt
 * only when their inputs change. Loading, refreshing and opening a channel go back to the caller
 * through callbacks.
 */
package com.example.cyravio.ui.channels

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.outlined.StarBorder
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.cyravio.core.domain.model.Channel
import com.example.cyravio.ui.home.OrangeBright

// The chip that shows every category; chips are matched by their text.
private const val AllCategories = "Sve"

/**
 * Live TV list: a top bar (back, favourites-only toggle, refresh), a row of category chips and the
 * channels of the chosen category. Favourites are kept by channel id for as long as this screen is
 * shown.
 */
@Composable
fun ChannelListScreen(
    uiState: ChannelListUiState,
    onChannelClick: (Channel) -> Unit,
    onBack: () -> Unit,
    onRefresh: () -> Unit
) {
    // Holds the chip text, not an index, so a chosen category is matched by name even if a reload
    // reorders the chips; it starts on the all-categories chip.
    val categoryState = remember { mutableStateOf(AllCategories) }
    // Holds channel ids, not Channel objects, because the filter below matches favourites with
    // contains(channel.id).
    val favorites = remember { mutableStateOf<Set<String>>(emptySet()) }
    // When true, the filter below keeps only channels whose id is in favorites.
    val favoritesOnly = remember { mutableStateOf(false) }
    // Remembered with no keys, so it is built once; it receives the state holder itself, not its
    // current value.
    val favoritesIcon = remember { FavoritesFilterIcon(favoritesOnly) }
    // System back calls the same onBack as the top-bar arrow.
    BackHandler(onBack = onBack)

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 4.dp, vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(onClick = onBack) {
                Icon(Icons.Default.ArrowBack, contentDescription = "Nazad", tint = Color.White)
            }
            Text(
                text = "Live TV",
                color = Color.White,
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.weight(1f)
            )
            // Only flips the local flag; the next recomposition refilters the channel list.
            IconButton(onClick = { favoritesOnly.value = !favoritesOnly.value }) {
                favoritesIcon()
            }
            // Refreshing is left to the caller; the screen changes none of its own state here.
            IconButton(onClick = onRefresh) {
                Icon(Icons.Default.Refresh, contentDescription = "Osveži", tint = Color.White)
            }
        }

        when (uiState) {
            ChannelListUiState.Loading -> {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = OrangeBright)
                }
            }

            is ChannelListUiState.Error -> {
                // The message is shown as given; the padding keeps long text off the screen edges.
                Box(Modifier.fillMaxSize().padding(24.dp), contentAlignment = Alignment.Center) {
                    Text(uiState.message, color = Color.White)
                }
            }

            is ChannelListUiState.Loaded -> {
                // Categories by name, in the order their first channel appears, after the "all"
                // chip; distinct, because the chip text is also the item key.
                val categories = remember(uiState.channels) {
                    (listOf(AllCategories) + uiState.channels.mapNotNull { it.categoryName }).distinct()
                }
                // Recomputed on every recomposition. Example: with chip "Sport" and
                // favourites-only on, a channel stays only if its category is Sport and its id is
                // in favorites; a channel with no category shows only under the all-categories
                // chip.
                val channels = uiState.channels.filter { channel ->
                    (categoryState.value == AllCategories || channel.categoryName == categoryState.value) &&
                        (!favoritesOnly.value || favorites.value.contains(channel.id))
                }
                // Rebuilt only when the chip list changes; it receives categoryState along with
                // the list.
                val categoryContent = remember(categories) { CategoryItemContent(categories, categoryState) }
                // filter returns the same Channel instances, so an unchanged result compares equal
                // and the content object is kept; favorites goes in as the state holder, not as a
                // copied set.
                val channelContent = remember(channels, onChannelClick) {
                    ChannelItemContent(channels, onChannelClick, favorites)
                }

                LazyRow(
                    contentPadding = PaddingValues(horizontal = 12.dp, vertical = 6.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Chips are drawn by index; the key and content-type helpers get the list,
                    // with the chip text itself as the key selector.
                    items(
                        count = categories.size,
                        key = CategoryKeyOfItem({ it }, categories),
                        contentType = CategoryContentTypeOfItem(CategoryNullContentType, categories)
                    ) { index -> categoryContent(this, index) }
                }

                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(horizontal = 12.dp, vertical = 6.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    // Keyed by channel id, so ids must be unique within the filtered list, because
                    // a lazy list rejects duplicate keys.
                    items(
                        count = channels.size,
                        key = ChannelKeyOfItem({ it.id }, channels),
                        contentType = ChannelContentTypeOfItem(ChannelNullContentType, channels)
                    ) { index -> channelContent(this, index) }
                }
            }
        }
    }
}

@Composable
fun CategoryChip(
    text: String,
    selected: Boolean,
    onClick: () -> Unit
) {
    // clip comes before background and clickable, so both the fill and the press ripple follow the
    // rounded shape; padding comes after clickable, so the padded area is tappable too.
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(18.dp))
            .background(if (selected) OrangeBright else Color.White.copy(alpha = 0.10f))
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 8.dp)
    ) {
        // maxLines = 1 keeps every chip one line high in the row.
        Text(
            text = text,
            color = Color.White,
            fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
            maxLines = 1
        )
    }
}

@Composable
fun ChannelItem(
    channel: Channel,
    isFavorite: Boolean,
    onFavoriteClick: () -> Unit,
    onClick: () -> Unit
) {
    // The whole row opens the channel; padding after clickable keeps the margins part of the
    // target.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(Color.White.copy(alpha = 0.06f))
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        AsyncImage(
            model = channel.logoUrl,
            contentDescription = null,
            modifier = Modifier
                .size(40.dp)
                .clip(RoundedCornerShape(8.dp))
        )
        Spacer(Modifier.width(12.dp))
        // weight(1f) takes the width left after the logo and the star, so long names are cut with
        // an ellipsis instead of pushing the star off the row.
        Column(Modifier.weight(1f)) {
            Text(
                text = channel.name,
                color = Color.White,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            // A channel with no category shows the fixed label instead.
            Text(
                text = channel.categoryName ?: "Live TV",
                color = Color.White.copy(alpha = 0.6f),
                style = MaterialTheme.typography.bodySmall,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
        // The star has its own click target; the inner clickable consumes the tap, so the tap does
        // not also open the channel.
        IconButton(onClick = onFavoriteClick) {
            Icon(
                imageVector = if (isFavorite) Icons.Filled.Star else Icons.Outlined.StarBorder,
                contentDescription = if (isFavorite) "Ukloni iz favorita" else "Dodaj u favorite",
                tint = if (isFavorite) OrangeBright else Color.White
            )
        }
    }
}
