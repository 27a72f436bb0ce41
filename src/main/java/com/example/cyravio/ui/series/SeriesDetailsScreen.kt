/*
 * Shows the details of one series and lets the user pick a season and tap an episode. It starts
 * the view model load once per series id and renders whatever the view model's state holds. It
 * keeps the chosen season number as local state, and the Loaded info supplies the seasons list and
 * the episodes grouped by season number. When info arrives and no season is chosen yet, an effect
 * fills in the first season. That choice then selects which episodes are listed and is passed
 * along with a tapped episode.
 */
package com.example.cyravio.ui.series

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.cyravio.core.domain.model.PlaylistSource
import com.cyravio.core.domain.model.Series
import com.cyravio.core.domain.model.SeriesEpisode

/**
 * Series details for phone: one LazyColumn of the header, the season row, the episodes title and
 * the selected season's episodes. It loads the series itself and starts on the given season, else
 * on the first one, as the TV details screen does.
 */
@Composable
fun SeriesDetailsScreen(
    series: Series,
    viewModel: SeriesDetailsViewModel,
    source: PlaylistSource.XtreamCodes,
    initialSeasonNumber: Int?,
    onEpisodeClick: (SeriesEpisode, Int) -> Unit,
    onBack: () -> Unit,
) {
    // Each new state emitted by the view model recomposes the screen.
    val state by viewModel.state.collectAsState()
    // -1 means no season chosen yet; the effect below then picks the first one.
    var selectedSeason by remember(series.id, initialSeasonNumber) {
        // Keying remember on the series id and initial season resets the choice when another
        // series is shown. Without an initial season it starts at -1.
        mutableIntStateOf(initialSeasonNumber ?: -1)
    }

    // System back goes to the same onBack as the arrow button.
    BackHandler(onBack = onBack)

    // Keyed on series.id only, so the load runs once per series and is not repeated on
    // recomposition.
    LaunchedEffect(series.id) {
        viewModel.load(source, series.id)
    }

    // info is null while loading and on error, so the season and episode values below are empty
    // then.
    val info = (state as? SeriesDetailsUiState.Loaded)?.info

    // The effect returns at once once a season is set, so it only replaces -1. For example, with
    // seasons 1 and 2 and no initial season, it sets 1. With no seasons, the value stays -1 and no
    // episodes show.
    LaunchedEffect(info?.seasons, selectedSeason) {
        if (info == null || selectedSeason != -1) return@LaunchedEffect
        info.seasons.firstOrNull()?.let { selectedSeason = it.seasonNumber }
    }

    // The episodes map is looked up by season number. -1 or a number missing from the map gives
    // null, which orEmpty turns into an empty list.
    val episodes = info?.episodes?.get(selectedSeason).orEmpty()

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(SeriesBackground)
    ) {
        // The bottom padding keeps the last episode clear of the screen edge.
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(bottom = 24.dp)
        ) {
            // The header depends only on the series argument, so it is shown in the loading and
            // error states too.
            item { with(SeriesHeaderItem(series)) { invoke() } }

            // Only Loaded adds the season row and episodes; the other states add one item under
            // the header.
            when (val current = state) {
                SeriesDetailsUiState.Loading -> item {
                    Box(Modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator(color = SeriesBlue)
                    }
                }
                is SeriesDetailsUiState.Error -> item {
                    Text(current.message, color = Color.White, modifier = Modifier.padding(14.dp))
                }
                is SeriesDetailsUiState.Loaded -> {
                    // A chip tap writes selectedSeason, which re-reads the episodes above on the
                    // next composition. The default-season effect restarts too but returns early,
                    // since the value is no longer -1.
                    item { with(SeasonSelectorItem(current.info, selectedSeason) { selectedSeason = it }) { invoke() } }
                    item { with(EpisodesHeaderItem(selectedSeason)) { invoke() } }
                    // Episode ids must be unique within a season, since LazyColumn rejects
                    // duplicate keys.
                    items(episodes, key = { it.id }) { episode ->
                        EpisodeRow(episode = episode, onClick = { onEpisodeClick(episode, selectedSeason) })
                    }
                }
            }
        }

        // Drawn after the list inside the Box, so the button sits on top of the header image and
        // stays in place while the list scrolls.
        IconButton(onClick = onBack, modifier = Modifier.padding(4.dp)) {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Nazad", tint = Color.White)
        }
    }
}

/**
 * One episode: thumbnail (or its number, for example "E3"), number and title, date and duration,
 * and the start of the plot. The whole row is the click target.
 */
@Composable
private fun EpisodeRow(
    episode: SeriesEpisode,
    onClick: () -> Unit,
) {
    // Clickable comes before padding so the padded area also takes the tap.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The thumbnail box has a fixed 120 by 68 dp size, so rows line up whether or not an image
        // exists.
        Box(
            modifier = Modifier
                .width(120.dp)
                .height(68.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(SeriesCardBackground),
            contentAlignment = Alignment.Center
        ) {
            // A null or blank image URL shows the episode number instead of loading an image.
            if (!episode.imageUrl.isNullOrBlank()) {
                AsyncImage(
                    model = episode.imageUrl,
                    contentDescription = episode.title,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
            } else {
                Text("E${episode.episodeNumber}", color = SeriesMuted, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            }
        }

        Spacer(Modifier.width(12.dp))

        Column(modifier = Modifier.weight(1f)) {
            // The number and title are joined with two spaces, for example "E3  Pilot", and capped
            // at two lines.
            Text(
                text = "E${episode.episodeNumber}  ${episode.title}",
                color = Color.White,
                fontWeight = FontWeight.Bold,
                maxLines = 2
            )
            // Null and blank values are dropped, so the separator only appears between values that
            // exist.
            val meta = listOfNotNull(
                episode.releaseDate?.takeIf { it.isNotBlank() },
                episode.duration?.takeIf { it.isNotBlank() }
            )
            // For example, date "2021" and duration "45 min" give "2021  ·  45 min". With only the
            // date, just "2021" is shown, and with neither the line is left out.
            if (meta.isNotEmpty()) {
                Text(meta.joinToString("  ·  "), color = SeriesMuted, fontSize = 12.sp)
            }
            // The plot preview is cut at two lines.
            episode.plot?.takeIf { it.isNotBlank() }?.let {
                Text(it, color = Color(0xFFD0D5DA), fontSize = 12.sp, maxLines = 2)
            }
        }
    }
}
