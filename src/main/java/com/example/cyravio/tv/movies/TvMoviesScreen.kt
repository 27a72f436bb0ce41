/*
 * Collects the view model's movie state and category list. It keeps the chosen category locally
 * and calls loadCategory whenever a chip is clicked, so the list of movies comes back through the
 * same state flow. The header count, the chip highlight and the body are all derived from those
 * two flows and the local selection. The body is a spinner, an error, an empty notice or a
 * five-column grid, and OK on a card hands the movie to onMovieClick.
 */
package com.example.cyravio.tv.movies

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
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cyravio.core.domain.model.Movie
import com.example.cyravio.ui.movies.MoviesUiState
import com.example.cyravio.ui.movies.MoviesViewModel
import kotlinx.coroutines.delay

/**
 * Movies for TV: a strip of category chips ("SVI" first) over a grid of [TvMovieCard]. Chips and
 * cards are focus targets of their own, so the D-pad moves between them; OK on a chip loads its
 * category, OK on a card opens the movie.
 */
@Composable
fun TvMoviesScreen(
    viewModel: MoviesViewModel,
    onMovieClick: (Movie) -> Unit,
    onBack: () -> Unit
) {
    // collectAsState recomposes the screen on each new state and each new category list.
    val uiState by viewModel.state.collectAsState()
    val categories by viewModel.categories.collectAsState()
    // Null stands for "SVI".
    var selectedCategoryId by remember { mutableStateOf<String?>(null) }
    // Attached only to the "SVI" chip, which is always present, so the delayed request has a
    // target even before categories arrive.
    val firstFocus = remember { FocusRequester() }

    BackHandler(onBack = onBack)
    // The first chip takes focus once laid out, so the remote works from the start.
    LaunchedEffect(Unit) { delay(150); firstFocus.requestFocus() }

    Column(
        Modifier
            .fillMaxSize()
            .background(TvMoviesBackground)
    ) {
        // Empty unless the state is Loaded, so the header count stays blank while loading or after
        // an error.
        val movies = (uiState as? MoviesUiState.Loaded)?.movies.orEmpty()
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 32.dp, vertical = 22.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text("FILMOVI", color = Color.White, fontSize = 28.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.weight(1f))
            // Example: 37 loaded movies show "37 filmova". An empty Loaded list shows nothing here
            // and shows the notice in the body instead.
            Text(if (movies.isEmpty()) "" else "${movies.size} filmova", color = TvMoviesTextSecondary, fontSize = 15.sp)
        }

        LazyRow(
            contentPadding = PaddingValues(horizontal = 32.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // "SVI" is a fixed first item outside the category list, so it exists even when
            // categories are empty.
            item {
                TvMovieCategoryChip(
                    text = "SVI",
                    selected = selectedCategoryId == null,
                    onClick = { selectedCategoryId = null; viewModel.loadCategory(null) },
                    modifier = Modifier.focusRequester(firstFocus)
                )
            }
            // Keyed by id, so each chip keeps its identity as the list changes. LazyRow needs
            // these ids to be unique. A click sets the highlight before loadCategory is called, so
            // the chip shows as selected before its movies arrive.
            items(categories, key = { it.id }) { category ->
                TvMovieCategoryChip(
                    text = category.name,
                    selected = selectedCategoryId == category.id,
                    onClick = { selectedCategoryId = category.id; viewModel.loadCategory(category.id) }
                )
            }
        }
        Spacer(Modifier.height(18.dp))

        // Binding uiState to a local val lets the branches read message and movies through smart
        // casts.
        when (val state = uiState) {
            MoviesUiState.Loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = TvMoviesPink)
            }
            is MoviesUiState.Error -> Box(Modifier.fillMaxSize().padding(32.dp), contentAlignment = Alignment.Center) {
                Text(state.message, color = Color.White, fontSize = 18.sp)
            }
            is MoviesUiState.Loaded -> {
                // A Loaded state with no movies gets a notice, not an empty grid.
                if (state.movies.isEmpty()) {
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        Text("Nema filmova.", color = TvMoviesTextSecondary)
                    }
                } else {
                    // Always five columns, whatever the screen width; cards are spaced 18dp across
                    // and 20dp down.
                    LazyVerticalGrid(
                        columns = GridCells.Fixed(5),
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(start = 32.dp, end = 32.dp, bottom = 28.dp),
                        verticalArrangement = Arrangement.spacedBy(20.dp),
                        horizontalArrangement = Arrangement.spacedBy(18.dp),
                    ) {
                        // Keyed by movie id, which must be unique within the list.
                        items(state.movies, key = { it.id }) { movie ->
                            TvMovieCard(movie = movie, onClick = { onMovieClick(movie) })
                        }
                    }
                }
            }
        }
    }
}
