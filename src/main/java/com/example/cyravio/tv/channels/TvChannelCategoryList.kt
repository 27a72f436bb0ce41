/*
 * Renders a vertically scrolling list of channel categories for remote-control navigation, styling
 * each row by whether it is focused, selected or neither. Each row keeps its own focus flag, which
 * drives its colours and text weight and scrolls the list so the focused row stays in view. The
 * first row carries the caller's focus requester so focus can be placed on it, and clicking a row
 * passes that category's id, which may be null, to the caller.
 */
package com.example.cyravio.tv.channels

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.cyravio.tv.tvRemoteClickable

@Composable
fun TvChannelCategoryList(
    categories: List<TvChannelCategory>,
    selectedCategoryId: String?,
    dimensions: TvChannelDimensions,
    firstFocusRequester: FocusRequester,
    onCategorySelected: (String?) -> Unit
) {
    // Held outside the items so every row's effect scrolls the same list.
    val listState = rememberLazyListState()

    LazyColumn(state = listState) {
        // Keys must be unique within the list; a category with a null id falls back to its
        // position, so a null-id row at index 0 gets the key "all_0".
        itemsIndexed(
            items = categories,
            key = { index, category -> category.id ?: "all_$index" }
        ) { index, category ->
            var focused by remember { mutableStateOf(false) }
            // With a null selectedCategoryId, any category whose id is also null counts as
            // selected.
            val selected = selectedCategoryId == category.id

            // Modifier order matters: the bottom padding comes before the background, so the
            // spacing stays unpainted, while the final horizontal padding insets the text inside
            // the border. Only index 0 attaches firstFocusRequester.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(dimensions.itemHeight)
                    .padding(bottom = dimensions.itemSpacing)
                    .background(
                        when {
                            // Focus wins over selection: a focused row is solid orange even when
                            // it is also selected.
                            focused -> TvChannelOrange
                            selected -> TvChannelOrange.copy(alpha = 0.18f)
                            else -> TvChannelPanel
                        },
                        RoundedCornerShape(12.dp)
                    )
                    .border(
                        width = if (focused) 3.dp else 1.dp,
                        color = if (focused) Color.White else if (selected) TvChannelOrange else TvChannelBorder,
                        shape = RoundedCornerShape(12.dp)
                    )
                    .then(if (index == 0) Modifier.focusRequester(firstFocusRequester) else Modifier)
                    .onFocusChanged { focused = it.isFocused }
                    .tvRemoteClickable { onCategorySelected(category.id) }
                    .padding(horizontal = 16.dp),
                contentAlignment = Alignment.CenterStart
            ) {
                Text(
                    text = category.name,
                    color = TvChannelWhite,
                    fontSize = 14.sp,
                    fontWeight = if (focused || selected) FontWeight.ExtraBold else FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }

            // Keyed on focused, so the effect restarts on every focus change but scrolls only when
            // the row gains focus.
            LaunchedEffect(focused) {
                if (focused) listState.animateScrollToItem(index)
            }
        }
    }
}
