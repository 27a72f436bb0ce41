/*
 * Switches on uiState to show a spinner, an error message or the loaded two-column list, with
 * every size taken from tvChannelDimensions for the space available. In the loaded state the
 * category column and the channel column share one piece of state, selectedCategoryId: the
 * category list writes it, and the channel list is filtered by it. The same FocusRequester is
 * handed to the category list and requested one frame after the loaded content first appears. The
 * header's back button and the system back key both call onBack.
 */
package com.example.cyravio.tv.channels

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cyravio.core.domain.model.Channel
import com.example.cyravio.tv.tvRemoteClickable
import com.example.cyravio.ui.channels.ChannelListUiState

/**
 * TV Live TV list: a header with back and refresh, the categories on the left (an "all" entry with
 * a null id first) and the chosen category's channels on the right. The remote's first focus goes
 * to the category column.
 */
@Composable
fun TvChannelListScreen(
    uiState: ChannelListUiState,
    onChannelClick: (Channel) -> Unit,
    onRefresh: () -> Unit,
    onBack: () -> Unit
) {
    // Created once and passed to TvChannelCategoryList, which attaches it to its first row; it is
    // requested only from the Loaded branch's effect below.
    val firstFocusRequester = remember { FocusRequester() }
    // Null means the "all" entry. The value is kept across reloads of uiState, so if no newly
    // loaded channel carries the chosen id, the right column is empty until another category is
    // picked.
    var selectedCategoryId by remember { mutableStateOf<String?>(null) }

    // Handles the system back key while this screen is composed, routing it to the same onBack as
    // the header button.
    BackHandler(onBack = onBack)

    BoxWithConstraints(
        modifier = Modifier
            .fillMaxSize()
            .background(TvChannelBackground)
    ) {
        // Recomputed whenever the constraints change, so padding, header height, column widths and
        // spacing all follow the actual screen size.
        val dimensions = tvChannelDimensions(maxWidth, maxHeight)

        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = dimensions.horizontalPadding, vertical = dimensions.verticalPadding)
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(dimensions.headerHeight),
                verticalAlignment = Alignment.CenterVertically
            ) {
                TvChannelHeaderButton(onClick = onBack, icon = TvChannelListIcons.backIcon)
                Spacer(Modifier.width(14.dp))
                Text(
                    text = "Live TV",
                    color = TvChannelWhite,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.ExtraBold,
                    modifier = Modifier.weight(1f)
                )
                TvChannelHeaderButton(onClick = onRefresh, icon = TvChannelListIcons.refreshIcon)
            }

            // The gap under the header is twice the item spacing.
            Spacer(Modifier.height(dimensions.itemSpacing * 2))

            when (uiState) {
                ChannelListUiState.Loading -> {
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator(color = TvChannelOrange)
                    }
                }

                is ChannelListUiState.Error -> {
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        Text(uiState.message, color = TvChannelWhite, fontSize = 16.sp)
                    }
                }

                is ChannelListUiState.Loaded -> {
                    // One entry per category id, in the order its first channel appears; channels
                    // without a category id are listed only under "all".
                    val categories = remember(uiState.channels) {
                        // Example: channels with category ids A, null, B, A give [all(null), A,
                        // B]. Each entry's name comes from the first channel with that id, or
                        // "Ostalo" if that channel has no category name.
                        listOf(TvChannelCategory(null, "Svi kanali")) +
                            uiState.channels
                                .filter { it.categoryId != null }
                                .distinctBy { it.categoryId }
                                .map { TvChannelCategory(it.categoryId, it.categoryName ?: "Ostalo") }
                    }
                    // Recomputed only when the channel list or the selection changes; with no
                    // selection the loaded list is used as is.
                    val channels = remember(uiState.channels, selectedCategoryId) {
                        if (selectedCategoryId == null) uiState.channels
                        else uiState.channels.filter { it.categoryId == selectedCategoryId }
                    }

                    Row(Modifier.fillMaxSize()) {
                        Box(
                            Modifier
                                .width(dimensions.categoryWidth)
                                .fillMaxHeight()
                        ) {
                            // Picking a category writes selectedCategoryId, which recomposes this
                            // screen and refilters the channels on the right.
                            TvChannelCategoryList(
                                categories = categories,
                                selectedCategoryId = selectedCategoryId,
                                dimensions = dimensions,
                                firstFocusRequester = firstFocusRequester,
                                onCategorySelected = { selectedCategoryId = it }
                            )
                        }
                        // The category column has a fixed width, and the channel column takes
                        // whatever width remains through weight(1f).
                        Spacer(Modifier.width(dimensions.columnGap))
                        Box(
                            Modifier
                                .weight(1f)
                                .fillMaxHeight()
                        ) {
                            TvChannelList(
                                channels = channels,
                                dimensions = dimensions,
                                onChannelClick = onChannelClick
                            )
                        }
                    }

                    // Waits one frame so the category column has laid out its first row, which
                    // carries the requester.
                    LaunchedEffect(Unit) {
                        withFrameNanos { }
                        // The effect is keyed on Unit, so it runs each time the Loaded branch
                        // enters composition, for example after Loading to Loaded on a refresh,
                        // but not when one Loaded state replaces another.
                        firstFocusRequester.requestFocus()
                    }
                }
            }
        }
    }
}

/**
 * A 44dp square header button. Its own focused flag switches the border to 3dp white, and
 * onFocusChanged is placed before tvRemoteClickable so it sees that modifier's focus changes.
 */
@Composable
private fun TvChannelHeaderButton(
    onClick: () -> Unit,
    icon: @Composable () -> Unit
) {
    var focused by remember { mutableStateOf(false) }
    Box(
        modifier = Modifier
            .size(44.dp)
            .background(TvChannelPanelLight, RoundedCornerShape(12.dp))
            .border(if (focused) 3.dp else 1.dp, if (focused) Color.White else TvChannelBorder, RoundedCornerShape(12.dp))
            .onFocusChanged { focused = it.isFocused }
            .tvRemoteClickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        // The icon lambda is drawn centered inside the square.
        icon()
    }
}
