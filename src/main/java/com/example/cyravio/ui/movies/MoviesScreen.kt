/*
 * Shows the movie catalogue from two view-model flows: state for the movie list and categories for
 * the chip row. The chosen category id lives in this screen and is passed, with the view model, to
 * the chip items; the grid shows whatever list state currently holds. Chips and grid cells are
 * drawn by index through small item objects built from the list and the callbacks. Loading and
 * error states take the grid's place, and an empty loaded list shows a message.
 */
package com.example.cyravio.ui.movies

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
import androidx.compose.foundation.lazy.grid.GridItemSpan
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
import com.cyravio.core.domain.model.ChannelCategory
import com.cyravio.core.domain.model.Movie

/**
 * Movies for phone: a category chip row ("Svi" first) over a poster grid. The screen only shows
 * what the view model holds; the caller loads it.
 */
@Composable
fun MoviesScreen(
    viewModel: MoviesViewModel,
    onMovieClick: (Movie) -> Unit,
    onBack: () -> Unit
) {
    // collectAsState recomposes the screen on each new value of either flow.
    val state by viewModel.state.collectAsState()
    val categories by viewModel.categories.collectAsState()
    // Null stands for "Svi", the chip that starts selected.
    val selectedCategoryId = remember { mutableStateOf<String?>(null) }

    BackHandler(onBack = onBack)

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MoviesBackground)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 4.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Nazad", tint = Color.White)
            }
            Text("FILMOVI", color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        }

        // The chip row sits above every state, so the categories stay visible while movies load or
        // fail.
        LazyRow(
            contentPadding = PaddingValues(horizontal = 14.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // The "Svi" chip is a single keyless item placed before the category items, so it
            // always comes first.
            item { with(AllCategoryChipItem(viewModel, selectedCategoryId)) { Content() } }
            // The keys are category ids; the selector receives Any, hence the cast. Ids must be
            // unique, because a lazy list rejects duplicate keys.
            items(
                count = categories.size,
                key = LazyListItemKey({ (it as ChannelCategory).id }, categories),
                contentType = LazyListContentType(LazyListNullContentType, categories)
            ) { index ->
                with(CategoryChipListItem(categories, viewModel, selectedCategoryId)) { Content(index) }
            }
        }

        Spacer(Modifier.height(12.dp))

        // state is a delegated property, which Kotlin cannot smart-cast, so it is bound once to
        // current for the branches below.
        when (val current = state) {
            MoviesUiState.Loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = MoviesPink)
            }
            is MoviesUiState.Error -> Box(Modifier.fillMaxSize().padding(24.dp), contentAlignment = Alignment.Center) {
                Text(current.message, color = Color.White)
            }
            is MoviesUiState.Loaded -> {
                val movies = current.movies
                // A loaded but empty list shows this text instead of an empty grid.
                if (movies.isEmpty()) {
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        Text("Nema filmova.", color = MoviesTextSecondary)
                    }
                } else {
                    // Adaptive fits as many columns as allow at least 110 dp each. Example: a 360
                    // dp wide screen leaves 332 dp after padding; with 10 dp gaps, (332 + 10) /
                    // (110 + 10) = 2.85, so the grid gets 2 columns of 161 dp.
                    LazyVerticalGrid(
                        columns = GridCells.Adaptive(minSize = 110.dp),
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(start = 14.dp, end = 14.dp, bottom = 20.dp),
                        verticalArrangement = Arrangement.spacedBy(14.dp),
                        horizontalArrangement = Arrangement.spacedBy(10.dp)
                    ) {
                        // Each movie spans one cell; movie ids must be unique, for the same reason
                        // as the chip keys.
                        items(
                            count = movies.size,
                            key = LazyGridItemKey({ (it as Movie).id }, movies),
                            span = LazyGridSpanProvider({ _, _ -> GridItemSpan(1) }, movies),
                            contentType = LazyGridContentType(LazyGridNullContentType, movies)
                        ) { index ->
                            with(LazyGridMovieItem(movies, onMovieClick)) { Content(index) }
                        }
                    }
                }
            }
        }
    }
}
