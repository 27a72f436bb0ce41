/*
 * Builds the TV details page for one series: it asks the view model to load the series, collects
 * its UI state and draws a spinner, an error text or the loaded header with a season row and an
 * episode row. The selected season number and the two highlight indices live in composable state.
 * The key handler reads and writes that state through getter and setter lambdas, and the effects
 * below keep the highlighted items in range and scrolled into view. TvEpisodeCard draws each
 * episode tile and takes its highlight from the index state passed down to it.
 */
package com.example.cyravio.tv.series

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.BorderStroke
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Surface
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
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.AsyncImage

import com.example.cyravio.ui.series.SeriesDetailsUiState
import com.example.cyravio.ui.series.SeriesDetailsViewModel
import com.cyravio.core.domain.model.PlaylistSource
import com.cyravio.core.domain.model.Series
import com.cyravio.core.domain.model.SeriesEpisode

import kotlinx.coroutines.delay

/**
 * Series details for TV: a header, a row of seasons and a row of episodes. One focusable root Box
 * takes all key input through tvSeriesDetailsKeyHandler. The children are not focusable, so the
 * focus highlight on seasons and episodes is drawn from the index state below, not from Compose
 * focus.
 */
@Composable
fun TvSeriesDetailsScreen(
    series: Series,
    viewModel: SeriesDetailsViewModel,
    source: PlaylistSource.XtreamCodes,
    initialSeason: Int?,
    onEpisodeClick: (SeriesEpisode, Int) -> Unit,
    onBack: () -> Unit
) {
    // Each new view model state recomposes the screen, and the seasons, episodes and key handler
    // below are rebuilt from it.
    val state by viewModel.state.collectAsState()
    val rootFocusRequester = remember { FocusRequester() }
    // Each row has its own list state, so scrolling through the episodes does not move the season
    // row, and the reverse.
    val episodeListState = rememberLazyListState()
    val seasonListState = rememberLazyListState()

    // A value of -1 means no season is chosen yet. The value is reset whenever the series id or
    // the initial season changes.
    var selectedSeasonNumber by remember(series.id, initialSeason) {
        mutableIntStateOf(initialSeason ?: -1)
    }
    // These indices are remembered without keys, so they outlive a change of season. The clamp
    // effect below corrects an episode index that no longer fits.
    var focusedSeasonIndex by remember { mutableIntStateOf(0) }
    var focusedEpisodeIndex by remember { mutableIntStateOf(0) }

    // The system back key goes straight to onBack and never reaches the key handler.
    BackHandler(onBack = onBack)

    // Keyed only on series.id, so the load runs once per series. A new source with the same id
    // does not reload.
    LaunchedEffect(series.id) {
        viewModel.load(source, series.id)
    }

    // Give the screen key focus once it has been laid out
    LaunchedEffect(Unit) {
        // Key events reach only the focused node and its ancestors, so onPreviewKeyEvent on the
        // root Box gets nothing until this request succeeds.
        delay(150)
        rootFocusRequester.requestFocus()
    }

    // While the state is Loading or Error, info is null, so seasons and episodes are empty lists
    // for both the UI and the key handler.
    val loaded = state as? SeriesDetailsUiState.Loaded
    val info = loaded?.info

    // Without a preselected season, fall back to the first one once details arrive
    LaunchedEffect(info?.seasons, selectedSeasonNumber) {
        // This effect only fills the -1 case. When it sets selectedSeasonNumber it runs again, and
        // this guard then exits. With an empty season list the value stays -1.
        if (info == null || selectedSeasonNumber != -1) return@LaunchedEffect

        val firstSeason = info.seasons.firstOrNull()
        if (firstSeason != null) {
            selectedSeasonNumber = firstSeason.seasonNumber
        }
    }

    val seasons = info?.seasons.orEmpty()

    // Looks up info.episodes with the selected season number. A null info or a null lookup gives
    // an empty list, which is what shows up while the number is still -1.
    val episodes = info
        ?.episodes
        ?.get(selectedSeasonNumber)
        .orEmpty()

    // Keep the focused episode inside the list and scrolled into view
    LaunchedEffect(focusedEpisodeIndex, episodes.size) {
        // With no episodes the index is parked at 0, so the first card is highlighted once a
        // non-empty season appears.
        if (episodes.isEmpty()) {
            focusedEpisodeIndex = 0
        } else {
            // Example: index 7 and a new season with 5 episodes gives coerceIn(0, 4) = 4. Writing
            // 4 restarts this effect, which clamps it again without change and scrolls to item 4.
            focusedEpisodeIndex = focusedEpisodeIndex.coerceIn(0, episodes.lastIndex)
            episodeListState.animateScrollToItem(focusedEpisodeIndex)
        }
    }

    // Keep the focused season tile scrolled into view; -1 means the focus is on the episodes.
    LaunchedEffect(focusedSeasonIndex, seasons.size) {
        // The index is scrolled to only when it points at a real tile, so -1 and indices left over
        // from a longer season list are ignored.
        if (focusedSeasonIndex in seasons.indices) seasonListState.animateScrollToItem(focusedSeasonIndex)
    }

    // focusRequester comes before focusable in the chain so the requester attaches to this Box's
    // focus target. The children stay non-focusable.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(TvSeriesBackground)
            .focusRequester(rootFocusRequester)
            .focusable()
            .onPreviewKeyEvent(
                tvSeriesDetailsKeyHandler(
                    seasons = seasons,
                    episodes = episodes,
                    onEpisodeClick = onEpisodeClick,
                    focusedSeasonIndex = { focusedSeasonIndex },
                    selectedSeasonNumber = { selectedSeasonNumber },
                    selectedEpisodeIndex = { focusedEpisodeIndex },
                    updateFocusedSeasonIndex = { focusedSeasonIndex = it },
                    updateSelectedSeasonNumber = { selectedSeasonNumber = it },
                    updateSelectedEpisodeIndex = { focusedEpisodeIndex = it }
                )
            ),
        contentAlignment = Alignment.TopStart
    ) {
        // Binding state to current smart-casts it, so the Error and Loaded branches can read
        // message and info directly.
        when (val current = state) {
            SeriesDetailsUiState.Loading -> {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    CircularProgressIndicator()
                }
            }

            is SeriesDetailsUiState.Error -> {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(32.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = current.message,
                        color = Color.White
                    )
                }
            }

            is SeriesDetailsUiState.Loaded -> {
                // Header, season row and episode row are stacked top to bottom. The episode area
                // fills whatever height is left.
                Column(
                    modifier = Modifier.fillMaxSize()
                ) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(245.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        // With no backdrop, the 245dp header shows only the screen background
                        // under the gradient.
                        if (!series.backdropUrl.isNullOrBlank()) {
                            AsyncImage(
                                model = series.backdropUrl,
                                contentDescription = series.name,
                                modifier = Modifier.fillMaxSize(),
                                contentScale = ContentScale.Crop
                            )
                        }

                        // The gradient is darkest at the start edge, where the title column sits,
                        // and fades to transparent on the right.
                        Box(
                            modifier = Modifier
                                .fillMaxSize()
                                .background(
                                    Brush.horizontalGradient(
                                        listOf(
                                            Color.Black.copy(alpha = 0.92f),
                                            Color.Black.copy(alpha = 0.45f),
                                            Color.Transparent
                                        )
                                    )
                                )
                        )

                        // The 320dp end padding keeps the title, metadata and plot in the left
                        // part of the header.
                        Column(
                            modifier = Modifier
                                .align(Alignment.CenterStart)
                                .padding(start = 38.dp, end = 320.dp)
                        ) {
                            Text(
                                text = series.name,
                                color = Color.White,
                                fontSize = 30.sp,
                                fontWeight = FontWeight.Bold,
                                maxLines = 2
                            )

                            Spacer(Modifier.height(8.dp))

                            Row(
                                horizontalArrangement = Arrangement.spacedBy(14.dp),
                                verticalAlignment = Alignment.Top
                            ) {
                                // Each optional field is shown only when it is non-null and not
                                // blank, so missing fields leave no empty gap in the row.
                                series.releaseDate?.takeIf { it.isNotBlank() }?.let {
                                    Text(
                                        text = it,
                                        color = TvSeriesMuted
                                    )
                                }

                                series.rating?.takeIf { it.isNotBlank() }?.let {
                                    Text(
                                        text = "★ $it",
                                        color = Color(0xFFFFC107)
                                    )
                                }

                                series.genre?.takeIf { it.isNotBlank() }?.let {
                                    Text(
                                        text = it,
                                        color = TvSeriesMuted,
                                        maxLines = 1
                                    )
                                }
                            }

                            // The spacer sits inside let, so no gap is added when the plot is
                            // missing.
                            series.plot?.takeIf { it.isNotBlank() }?.let {
                                Spacer(Modifier.height(10.dp))
                                Text(
                                    text = it,
                                    color = Color(0xFFD0D5DA),
                                    fontSize = 14.sp,
                                    maxLines = 4
                                )
                            }
                        }
                    }

                    Spacer(Modifier.height(14.dp))

                    Text(
                        text = "SEZONE",
                        modifier = Modifier.padding(horizontal = 38.dp),
                        color = Color.White,
                        fontWeight = FontWeight.Bold
                    )

                    Spacer(Modifier.height(8.dp))

                    LazyRow(
                        state = seasonListState,
                        contentPadding = PaddingValues(horizontal = 38.dp),
                        horizontalArrangement = Arrangement.spacedBy(10.dp)
                    ) {
                        // Season numbers are the item keys. LazyRow rejects duplicate keys, so
                        // every season in the list needs a distinct seasonNumber.
                        itemsIndexed(
                            current.info.seasons,
                            key = { _, season -> season.seasonNumber }
                        ) { index, season ->
                            val selected = season.seasonNumber == selectedSeasonNumber
                            // Selected means this season's episodes are the ones shown. Focused
                            // means the tile is under the key cursor. The two can differ while the
                            // user moves along the row.
                            val focused = index == focusedSeasonIndex

                            Box(
                                modifier = Modifier
                                    .width(110.dp)
                                    .height(50.dp)
                                    .tvSeriesFocusableBackground(
                                        focused = focused,
                                        selected = selected,
                                        cornerRadius = 10.dp,
                                        focusedBackgroundColor = Color(0xFF294259),
                                        focusedBorderColor = TvSeriesOrange
                                    ),
                                contentAlignment = Alignment.Center
                            ) {
                                // A blank season name falls back to its number, for example season
                                // 3 becomes S3.
                                Text(
                                    text = season.name.ifBlank { "S${season.seasonNumber}" },
                                    color = if (selected) Color.White else TvSeriesMutedLight,
                                    maxLines = 1
                                )
                            }
                        }
                    }

                    Spacer(Modifier.height(16.dp))

                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 38.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = "EPIZODE",
                            color = Color.White,
                            fontSize = 20.sp,
                            fontWeight = FontWeight.Bold
                        )

                        Spacer(Modifier.width(10.dp))

                        // The label stays blank while no season is chosen (-1).
                        Text(
                            text = if (selectedSeasonNumber >= 0) "Sezona $selectedSeasonNumber" else "",
                            color = TvSeriesMuted
                        )
                    }

                    Spacer(Modifier.height(10.dp))

                    // The empty-season message replaces the episode row, and focusedEpisodeIndex
                    // stays 0 through the clamp effect.
                    if (episodes.isEmpty()) {
                        Box(
                            modifier = Modifier.fillMaxSize(),
                            contentAlignment = Alignment.Center
                        ) {
                            Text(
                                text = "Nema epizoda za ovu sezonu.",
                                color = TvSeriesMuted
                            )
                        }
                    } else {
                        LazyRow(
                            modifier = Modifier.fillMaxSize(),
                            state = episodeListState,
                            contentPadding = PaddingValues(
                                start = 38.dp,
                                top = 0.dp,
                                end = 38.dp,
                                bottom = 26.dp
                            ),
                            horizontalArrangement = Arrangement.spacedBy(16.dp)
                        ) {
                            // Episode ids are the item keys, so they must be unique within a
                            // season.
                            itemsIndexed(
                                episodes,
                                key = { _, episode -> episode.id }
                            ) { index, episode ->
                                TvEpisodeCard(
                                    episode = episode,
                                    focused = index == focusedEpisodeIndex
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws one 255dp-wide episode tile. The border is 3dp and orange when focused, otherwise 1dp and
 * grey. Below it sit a 140dp picture area and a text block. Without an image URL, the picture area
 * shows the episode number, such as E5. The title line joins the number and the title, as in E5
 * followed by two spaces and the title. The release date and rating are added only when they are
 * non-blank.
 */
@Composable
internal fun TvEpisodeCard(
    episode: SeriesEpisode,
    focused: Boolean
) {
    val cardShape = RoundedCornerShape(12.dp)

    Surface(
        modifier = Modifier.width(255.dp),
        shape = cardShape,
        color = TvSeriesCardBackground,
        border = BorderStroke(
            width = if (focused) 3.dp else 1.dp,
            color = if (focused) TvSeriesOrange else Color(0xFF29313A)
        )
    ) {
        Column {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(140.dp)
                    .background(Color(0xFF222831)),
                contentAlignment = Alignment.Center
            ) {
                if (!episode.imageUrl.isNullOrBlank()) {
                    AsyncImage(
                        model = episode.imageUrl,
                        contentDescription = episode.title,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop
                    )
                } else {
                    Text(
                        text = "E${episode.episodeNumber}",
                        color = TvSeriesMuted,
                        fontSize = 26.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }

            Column(
                modifier = Modifier.padding(12.dp)
            ) {
                Text(
                    text = "E${episode.episodeNumber}  ${episode.title}",
                    color = Color.White,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 2
                )

                // Only the release date gets a spacer above it. The rating follows it directly, or
                // follows the title when there is no date.
                episode.releaseDate?.takeIf { it.isNotBlank() }?.let {
                    Spacer(Modifier.height(5.dp))
                    Text(
                        text = it,
                        color = TvSeriesMuted,
                        fontSize = 11.sp
                    )
                }

                episode.rating?.takeIf { it.isNotBlank() }?.let {
                    Text(
                        text = "★ $it",
                        color = Color(0xFFFFC107),
                        fontSize = 11.sp
                    )
                }
            }
        }
    }
}
