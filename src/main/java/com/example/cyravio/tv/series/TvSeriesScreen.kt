/*
 * Shows a TV-style series browser with a header and item count, a horizontal strip of category
 * chips, and a five-column grid of series cards driven by the view model's state. The root Box
 * holds the only focus, and a single preview key handler turns D-pad and Enter presses into
 * changes of three index variables. Chips and cards never take focus themselves; they only draw a
 * highlight by comparing their position against those indices. Moving between chips calls
 * loadCategory, which replaces the state, and the grid re-renders from whatever list the new state
 * carries.
 */
package com.example.cyravio.tv.series

import android.view.KeyEvent as AndroidKeyEvent
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.cyravio.ui.series.SeriesUiState
import com.example.cyravio.ui.series.SeriesViewModel
import com.cyravio.core.domain.model.Series
import kotlinx.coroutines.delay

@Composable
fun TvSeriesScreen(
    viewModel: SeriesViewModel,
    onSeriesClick: (Series) -> Unit,
    onBack: () -> Unit,
) {
    val uiState by viewModel.state.collectAsState()
    val categories by viewModel.categories.collectAsState()
    val gridState = rememberLazyGridState()
    val focusRequester = remember { FocusRequester() }
    // selectedCategory 0 is the leading chip, which loads with a null category id; values 1..n map
    // to categories[value - 1].
    var selectedCategory by remember { mutableIntStateOf(0) }
    var selectedSeries by remember { mutableIntStateOf(0) }
    // Decides whether left, right and Enter act on the chip strip or on the grid.
    var focusArea by remember { mutableIntStateOf(0) } // 0=categories, 1=series
    // Empty unless the state is Loaded, so during loading or error every grid move is a no-op.
    val list = (uiState as? SeriesUiState.Loaded)?.series.orEmpty()
    // Counts the leading chip too, so it is at least 1 even with no categories.
    val categoryCount = categories.size + 1

    BackHandler(onBack = onBack)
    // Runs once and requests focus 150 ms after first composition, so key events reach the handler
    // without any prior selection.
    LaunchedEffect(Unit) { delay(150); focusRequester.requestFocus() }
    // Re-runs whenever the index or list length changes, keeping the highlight valid after a
    // category load shrinks the list and scrolling the grid so the highlighted card is visible.
    LaunchedEffect(selectedSeries, list.size) {
        if (list.isNotEmpty()) {
            selectedSeries = selectedSeries.coerceIn(0, list.lastIndex)
            gridState.animateScrollToItem(selectedSeries)
        } else selectedSeries = 0
    }

    Box(
        Modifier.fillMaxSize().background(TvSeriesBackground).focusRequester(focusRequester).focusable()
            .onPreviewKeyEvent { event ->
                val raw = event.nativeKeyEvent
                // Only key-down events are acted on; releases return false and pass through, while
                // held keys repeat as further downs.
                if (raw.action != AndroidKeyEvent.ACTION_DOWN) return@onPreviewKeyEvent false
                when (raw.keyCode) {
                    AndroidKeyEvent.KEYCODE_DPAD_UP -> {
                        // A step of 5 matches the five grid columns, so this moves up one row:
                        // index 7 becomes 2, while index 3 in the top row returns focus to the
                        // chips instead.
                        if (focusArea == 1 && selectedSeries >= 5) { selectedSeries = (selectedSeries - 5).coerceAtLeast(0); true }
                        else { focusArea = 0; true }
                    }
                    AndroidKeyEvent.KEYCODE_DPAD_DOWN -> {
                        // Entering the grid keeps the previous selectedSeries; within the grid, 12
                        // in a 14-item list becomes min(17, 13) = 13.
                        if (focusArea == 0) { focusArea = 1; true } else {
                            if (list.isNotEmpty()) selectedSeries = (selectedSeries + 5).coerceAtMost(list.lastIndex)
                            true
                        }
                    }
                    AndroidKeyEvent.KEYCODE_DPAD_LEFT -> {
                        if (focusArea == 0) {
                            if (categoryCount > 0) {
                                // Wraps around: with 3 categories the count is 4, so moving left
                                // from 0 gives (0 - 1 + 4) % 4 = 3, which loads categories[2].
                                selectedCategory = (selectedCategory - 1 + categoryCount) % categoryCount
                                // Resets the grid highlight because the next list belongs to a
                                // different category.
                                selectedSeries = 0
                                viewModel.loadCategory(if (selectedCategory == 0) null else categories[selectedCategory - 1].id)
                            }
                            true
                        } else {
                            // Left and right move one card at a time, crossing row boundaries, and
                            // stop at the ends without wrapping.
                            if (list.isNotEmpty()) selectedSeries = (selectedSeries - 1).coerceAtLeast(0)
                            true
                        }
                    }
                    AndroidKeyEvent.KEYCODE_DPAD_RIGHT -> {
                        if (focusArea == 0) {
                            if (categoryCount > 0) {
                                // Wraps forward, so moving right from the last category returns to
                                // the leading chip and loads with null.
                                selectedCategory = (selectedCategory + 1) % categoryCount
                                selectedSeries = 0
                                viewModel.loadCategory(if (selectedCategory == 0) null else categories[selectedCategory - 1].id)
                            }
                            true
                        } else {
                            if (list.isNotEmpty()) selectedSeries = (selectedSeries + 1).coerceAtMost(list.lastIndex)
                            true
                        }
                    }
                    AndroidKeyEvent.KEYCODE_DPAD_CENTER, AndroidKeyEvent.KEYCODE_ENTER, AndroidKeyEvent.KEYCODE_NUMPAD_ENTER -> {
                        if (list.isNotEmpty()) {
                            if (focusArea == 0) { focusArea = 1 } else {
                                // Clamped again because the list can change before the
                                // LaunchedEffect above has re-clamped the index.
                                onSeriesClick(list[selectedSeries.coerceIn(0, list.lastIndex)])
                            }
                        }
                        // Consumed even when nothing happens; keys outside this when return false,
                        // so Back still reaches the BackHandler.
                        true
                    }
                    else -> false
                }
            },
        contentAlignment = Alignment.TopStart,
    ) {
        Column(Modifier.fillMaxSize()) {
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 32.dp, vertical = 22.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text("SERIJE", color = Color.White, fontSize = 28.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.weight(1f))
                // The count is blank while loading, on error, or when the list is empty.
                Text(if (list.isEmpty()) "" else "${list.size} serija", color = TvSeriesMuted, fontSize = 15.sp)
            }

            LazyRow(
                contentPadding = PaddingValues(horizontal = 32.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Highlighted only while focus is on the strip, so the chosen category shows no
                // highlight once focus moves to the grid.
                item { TvSeriesCategoryChip("SVE", focused = focusArea == 0 && selectedCategory == 0) }
                // Position index + 1 lines up with selectedCategory's offset for the leading chip.
                itemsIndexed(categories, key = { _, cat -> cat.id }) { index, cat ->
                    TvSeriesCategoryChip(cat.name, focused = focusArea == 0 && selectedCategory == index + 1)
                }
            }
            Spacer(Modifier.height(18.dp))

            // gridState is remembered outside this branch, so it keeps its state while loading or
            // error replaces the grid.
            when (val state = uiState) {
                SeriesUiState.Loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator()
                }
                is SeriesUiState.Error -> Box(Modifier.fillMaxSize().padding(32.dp), contentAlignment = Alignment.Center) {
                    Text(state.message, color = Color.White, fontSize = 18.sp)
                }
                is SeriesUiState.Loaded -> {
                    if (state.series.isEmpty()) {
                        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                            Text("Nema serija.", color = TvSeriesMuted)
                        }
                    } else {
                        // The fixed column count must stay equal to the step of 5 used by the up
                        // and down handlers, or vertical moves will drift between columns.
                        LazyVerticalGrid(
                            columns = GridCells.Fixed(5),
                            modifier = Modifier.fillMaxSize(),
                            state = gridState,
                            contentPadding = PaddingValues(start = 32.dp, end = 32.dp, bottom = 28.dp),
                            verticalArrangement = Arrangement.spacedBy(20.dp),
                            horizontalArrangement = Arrangement.spacedBy(18.dp),
                        ) {
                            // Keyed by id so cards keep their identity when the list changes.
                            itemsIndexed(state.series, key = { _, item -> item.id }) { index, item ->
                                TvSeriesCard(item, focused = focusArea == 1 && selectedSeries == index)
                            }
                        }
                    }
                }
            }
        }
    }
}
