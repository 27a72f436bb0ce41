/*
 * Lists series for phone as a grid under a row of category filter chips. It collects two view
 * model flows: state drives the body and categories fills the chip row. The selected category id
 * is remembered state shared with every chip. A chip writes that id and asks the view model to
 * load its category, and the new state then arrives through the state flow. Taps on a grid item go
 * out through onSeriesClick, and back handling goes to onBack.
 */
package com.example.cyravio.ui.series

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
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
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cyravio.core.domain.model.Series

/**
 * Series for phone: a category chip row ("Sve" first) over a poster grid. The screen only shows
 * what the view model holds; the caller loads it.
 */
@Composable
fun SeriesScreen(
    viewModel: SeriesViewModel,
    onSeriesClick: (Series) -> Unit,
    onBack: () -> Unit,
) {
    // state and categories are collected separately, so the chip row stays visible while the grid
    // shows a spinner or an error.
    val state by viewModel.state.collectAsState()
    val categories by viewModel.categories.collectAsState()
    // Null stands for "Sve", the chip that starts selected.
    val selectedCategoryId = remember { mutableStateOf<String?>(null) }

    // System back goes to the same onBack as the arrow button.
    BackHandler(onBack = onBack)

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(SeriesBackground)
    ) {
        // The title row holds the back arrow and the "SERIJE" heading.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 4.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Nazad", tint = Color.White)
            }
            Text("SERIJE", color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        }

        // The "Sve" chip is added first, then the category chips. All of them get the same
        // selectedCategoryId state, so a chip that writes it changes the highlight across the
        // whole row.
        LazyRow(
            contentPadding = PaddingValues(horizontal = 14.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            item { AllCategoryChipItem(viewModel, selectedCategoryId) }
            categoryListItems(categories, viewModel, selectedCategoryId)
        }

        // The 12 dp gap separates the chip row from the body below.
        Spacer(Modifier.height(12.dp))

        // Exactly one body is shown for each state: a spinner, the error message, the empty text
        // or the grid.
        when (val current = state) {
            SeriesUiState.Loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = SeriesBlue)
            }
            is SeriesUiState.Error -> Box(Modifier.fillMaxSize().padding(24.dp), contentAlignment = Alignment.Center) {
                Text(current.message, color = Color.White)
            }
            is SeriesUiState.Loaded -> {
                // A loaded but empty list gets its own message instead of an empty grid.
                if (current.series.isEmpty()) {
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        Text("Nema serija.", color = SeriesMuted)
                    }
                } else {
                    // Adaptive fits as many columns of at least 110 dp as the width allows. On a
                    // 360 dp screen, 332 dp remain after the 14 dp side padding, which fits two
                    // columns of about 161 dp each with the 10 dp gap.
                    LazyVerticalGrid(
                        columns = GridCells.Adaptive(minSize = 110.dp),
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(start = 14.dp, end = 14.dp, bottom = 20.dp),
                        verticalArrangement = Arrangement.spacedBy(14.dp),
                        horizontalArrangement = Arrangement.spacedBy(10.dp)
                    ) {
                        // The grid content is added by seriesGridItems from the loaded list,
                        // together with the click callback.
                        seriesGridItems(current.series, onSeriesClick)
                    }
                }
            }
        }
    }
}
