/*
 * Runs the app's whole screen flow as one state machine: a splash, then a login screen, then a
 * home menu that branches to live TV, movies, series and an add-playlist screen, most of them in a
 * TV or phone variant. Navigation is a single `screen` value of AppScreen, and every callback
 * moves by assigning a new value to it. Back targets are fixed for each screen, except the VOD
 * player, which returns to the screen stored in its returnScreen. View models are created once at
 * the top and kept while screens change, so data loaded on one screen, such as a season's episodes
 * or the channel list, feeds the next.
 */
package com.example.iptvplayer

import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.cyravio.core.domain.model.PlaylistSource
import com.example.cyravio.AppScreen
import com.example.cyravio.tv.channels.TvChannelListScreen
import com.example.cyravio.tv.home.TvHomeScreen
import com.example.cyravio.tv.login.TvLoginScreen
import com.example.cyravio.tv.movies.TvMovieDetailsScreen
import com.example.cyravio.tv.movies.TvMoviesScreen
import com.example.cyravio.tv.player.TvPlayerScreen
import com.example.cyravio.tv.series.TvSeriesDetailsScreen
import com.example.cyravio.tv.series.TvSeriesScreen
import com.example.cyravio.tv.vod.TvVodPlayerScreen
import com.example.cyravio.ui.addplaylist.AddPlaylistScreen
import com.example.cyravio.ui.auth.AuthViewModel
import com.example.cyravio.ui.channels.ChannelListScreen
import com.example.cyravio.ui.channels.ChannelListUiState
import com.example.cyravio.ui.channels.ChannelListViewModel
import com.example.cyravio.ui.home.HomeScreen
import com.example.cyravio.ui.login.XtreamLoginScreen
import com.example.cyravio.ui.movies.MovieDetailsScreen
import com.example.cyravio.ui.movies.MoviesScreen
import com.example.cyravio.ui.movies.MoviesViewModel
import com.example.cyravio.ui.player.PlayerScreen
import com.example.cyravio.ui.player.VodPlayerScreen
import com.example.cyravio.ui.series.SeriesDetailsScreen
import com.example.cyravio.ui.series.SeriesDetailsUiState
import com.example.cyravio.ui.series.SeriesDetailsViewModel
import com.example.cyravio.ui.series.SeriesScreen
import com.example.cyravio.ui.series.SeriesViewModel
import com.example.cyravio.ui.splash.SplashScreen
import com.example.cyravio.util.DeviceType

/**
 * The caller supplies channelViewModel, while authViewModel and the three content view models come
 * from viewModel() and are scoped to the nearest ViewModelStoreOwner. All navigation state is kept
 * with remember rather than rememberSaveable, so it does not survive recreation of the hosting
 * activity.
 */
@Composable
fun IptvApp(
    channelViewModel: ChannelListViewModel,
    authViewModel: AuthViewModel = viewModel()
) {
    val context = LocalContext.current
    // This is evaluated once for each context, so the TV or phone choice stays fixed while the
    // composition lives.
    val isTv = remember(context) { DeviceType.isAndroidTv(context) }
    // This stays true until SplashScreen calls onFinished, and nothing below the splash check is
    // composed before then.
    var showSplash by remember { mutableStateOf(true) }
    // Every start begins at login, and the restore effect further down may jump straight to Home.
    var screen by remember { mutableStateOf<AppScreen>(AppScreen.XtreamLogin) }
    // This holds only a device-activation failure message, and it is cleared on success. It
    // reaches the login screen only when loginError is null, because of the `?:` fallback.
    var deviceMessage by remember { mutableStateOf<String?>(null) }

    // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED, so these
    // values can lag while the app is in the background.
    val account by authViewModel.account.collectAsStateWithLifecycle()
    val loginLoading by authViewModel.loading.collectAsStateWithLifecycle()
    val loginError by authViewModel.error.collectAsStateWithLifecycle()

    // Both the ChannelList branch and the Player branch read this. The Player branch uses it to
    // build the list of channels in the same category.
    val channelUiState by channelViewModel.uiState.collectAsStateWithLifecycle()

    // The same instance serves the movie list and the movie-details callbacks, so going back from
    // details to Movies reuses what it already loaded.
    val moviesViewModel: MoviesViewModel = viewModel()

    val seriesViewModel: SeriesViewModel = viewModel()
    val seriesDetailsViewModel: SeriesDetailsViewModel = viewModel()
    // The series-details screen and the VOD player both read this state to rebuild the sorted
    // episode list of a season. Neither the click nor the player state carries that list itself.
    val seriesDetailsUiState by seriesDetailsViewModel.state.collectAsStateWithLifecycle()

    // This returns early, so the LaunchedEffect below is not composed until the splash finishes,
    // and login restoration therefore starts only after it. The view models and flow collections
    // above are still composed during the splash.
    if (showSplash) {
        SplashScreen(onFinished = { showSplash = false })
        return
    }

    // Because the effect is keyed on Unit, it runs once when it first enters composition and does
    // not run again when `screen` changes. restoreXtreamLogin decides whether to call the lambda
    // that switches to Home.
    LaunchedEffect(Unit) {
        authViewModel.restoreXtreamLogin { screen = AppScreen.Home }
    }

    // The value is captured in `current` because a delegated var cannot be smart-cast. With the
    // capture, the MovieDetails, SeriesDetails, Player and VodPlayer branches can read their data
    // and pass themselves on as a returnScreen.
    when (val current = screen) {
        AppScreen.XtreamLogin -> {
            if (isTv) {
                // onTest skips login entirely: it loads the test list and opens the channel list.
                // Both login paths move to Home only from the callback that AuthViewModel invokes.
                TvLoginScreen(
                    onLogin = { source ->
                        authViewModel.loginXtream(source) { screen = AppScreen.Home }
                    },
                    onDeviceCheck = { macAddress, deviceKey ->
                        authViewModel.checkDeviceActivation(macAddress, deviceKey) { activated, message ->
                            // A failed activation leaves the user on the login screen with the
                            // server's message.
                            deviceMessage = message.takeUnless { activated }
                            // takeUnless returns null when activated is true, so a success clears
                            // any earlier message before navigating. For example, (true, "ok")
                            // sets deviceMessage to null and opens Home, while (false, "denied")
                            // keeps the login screen and shows "denied".
                            if (activated) {
                                screen = AppScreen.Home
                            }
                        }
                    },
                    onTest = {
                        channelViewModel.loadTestList()
                        screen = AppScreen.ChannelList
                    },
                    loading = loginLoading,
                    error = loginError ?: deviceMessage
                )
            } else {
                // The phone login uses the same wiring as the TV login, but its text parameter is
                // named message instead of error.
                XtreamLoginScreen(
                    onLogin = { source ->
                        authViewModel.loginXtream(source) { screen = AppScreen.Home }
                    },
                    onDeviceCheck = { macAddress, deviceKey ->
                        authViewModel.checkDeviceActivation(macAddress, deviceKey) { activated, message ->
                            deviceMessage = message.takeUnless { activated }
                            if (activated) {
                                screen = AppScreen.Home
                            }
                        }
                    },
                    onTest = {
                        channelViewModel.loadTestList()
                        screen = AppScreen.ChannelList
                    },
                    loading = loginLoading,
                    message = loginError ?: deviceMessage
                )
            }
        }

        AppScreen.Home -> {
            // When there is no account, a fixed fallback label is shown instead of a username.
            val username = account?.username ?: "Korisnik"
            // The `?.` calls are still needed after the null check because `account` is a
            // delegated property and is not smart-cast. For example, an account with isUnlimited
            // false and a null expirationDate falls through to the same placeholder used when
            // there is no account.
            val expirationText = when {
                account == null -> "Nije dostupno"
                account?.isUnlimited == true -> "Neograničeno"
                else -> account?.expirationDate ?: "Nije dostupno"
            }
            // Each opener starts loading before it switches screens. When currentXtreamSource is
            // null, the let block is skipped and the tap leaves Home unchanged.
            val onOpenLiveTv: () -> Unit = {
                authViewModel.currentXtreamSource?.let { source ->
                    channelViewModel.loadXtreamChannels(source)
                    screen = AppScreen.ChannelList
                }
            }
            val onOpenMovies: () -> Unit = {
                authViewModel.currentXtreamSource?.let { source ->
                    moviesViewModel.load(source)
                    screen = AppScreen.Movies
                }
            }
            val onOpenSeries: () -> Unit = {
                authViewModel.currentXtreamSource?.let { source ->
                    seriesViewModel.load(source)
                    screen = AppScreen.SeriesList
                }
            }
            // Only the channel data is cleared here, and only once manualLogout invokes the
            // callback. The screen returns to login at that same moment.
            val onLogout: () -> Unit = {
                authViewModel.manualLogout {
                    channelViewModel.clearChannelData()
                    screen = AppScreen.XtreamLogin
                }
            }
            // The TV home screen has no settings entry, so in this file AddPlaylist is reached
            // only from the phone HomeScreen through onSettings.
            if (isTv) {
                TvHomeScreen(
                    username = username,
                    expiration = expirationText,
                    onLiveTv = onOpenLiveTv,
                    onMovies = onOpenMovies,
                    onSeries = onOpenSeries,
                    onLogout = onLogout
                )
            } else {
                HomeScreen(
                    username = username,
                    expiration = expirationText,
                    onLiveTv = onOpenLiveTv,
                    onMovies = onOpenMovies,
                    onSeries = onOpenSeries,
                    onSettings = { screen = AppScreen.AddPlaylist },
                    onLogout = onLogout
                )
            }
        }

        AppScreen.Movies -> {
            if (isTv) {
                TvMoviesScreen(
                    viewModel = moviesViewModel,
                    // Detalji se otvaraju tek kad se podaci o filmu učitaju; ako ne uspije, otvara se osnovni film.
                    onMovieClick = { movie ->
                        moviesViewModel.loadMovieInfo(
                            movie = movie,
                            onSuccess = { enrichedMovie -> screen = AppScreen.MovieDetails(enrichedMovie) },
                            onError = { _ -> screen = AppScreen.MovieDetails(movie) }
                        )
                    },
                    onBack = { screen = AppScreen.Home }
                )
            } else {
                // The error value is ignored. The fallback still opens details with the movie as
                // it appeared in the list, without the loaded details.
                MoviesScreen(
                    viewModel = moviesViewModel,
                    onMovieClick = { movie ->
                        moviesViewModel.loadMovieInfo(
                            movie = movie,
                            onSuccess = { enrichedMovie -> screen = AppScreen.MovieDetails(enrichedMovie) },
                            onError = { _ -> screen = AppScreen.MovieDetails(movie) }
                        )
                    },
                    onBack = { screen = AppScreen.Home }
                )
            }
        }

        is AppScreen.MovieDetails -> {
            // When streamUrl is null or blank, onPlay does nothing. returnScreen is this same
            // details state, so backing out of the player shows the already-loaded movie again
            // without calling loadMovieInfo.
            if (isTv) {
                TvMovieDetailsScreen(
                    movie = current.movie,
                    onPlay = {
                        current.movie.streamUrl?.takeIf { it.isNotBlank() }?.let { url ->
                            screen = AppScreen.VodPlayer(
                                streamUrl = url,
                                title = current.movie.name,
                                returnScreen = current,
                                subtitleTracks = current.movie.subtitleTracks,
                                audioTracks = current.movie.audioTracks
                            )
                        }
                    },
                    onBack = { screen = AppScreen.Movies }
                )
            } else {
                // The phone details screen uses the same play and back wiring as the TV branch
                // above.
                MovieDetailsScreen(
                    movie = current.movie,
                    onPlay = {
                        current.movie.streamUrl?.takeIf { it.isNotBlank() }?.let { url ->
                            screen = AppScreen.VodPlayer(
                                streamUrl = url,
                                title = current.movie.name,
                                returnScreen = current,
                                subtitleTracks = current.movie.subtitleTracks,
                                audioTracks = current.movie.audioTracks
                            )
                        }
                    },
                    onBack = { screen = AppScreen.Movies }
                )
            }
        }

        // A null season lets the details screen choose its own starting season. The season is
        // filled in only when returning from the player.
        AppScreen.SeriesList -> {
            if (isTv) {
                TvSeriesScreen(
                    viewModel = seriesViewModel,
                    onSeriesClick = { selectedSeries -> screen = AppScreen.SeriesDetails(selectedSeries, null) },
                    onBack = { screen = AppScreen.Home }
                )
            } else {
                SeriesScreen(
                    viewModel = seriesViewModel,
                    onSeriesClick = { selectedSeries -> screen = AppScreen.SeriesDetails(selectedSeries, null) },
                    onBack = { screen = AppScreen.Home }
                )
            }
        }

        is AppScreen.SeriesDetails -> {
            // When there is no current Xtream source, nothing is drawn for this screen.
            val source = authViewModel.currentXtreamSource
            if (source != null) {
                if (isTv) {
                    // onEpisodeClick rebuilds the clicked season's episodes from the details
                    // state, sorted by episodeNumber, and finds the clicked episode by id. With
                    // five episodes, a click on the third gives index 2, so hasPrevious is true
                    // and hasNext is true because 2 is in 0 until 4. For the fifth, index 4 is not
                    // in 0 until 4, so hasNext is false. If the state is not Loaded, the index is
                    // -1 and both flags are false. returnScreen records the season so details
                    // reopen on it.
                    TvSeriesDetailsScreen(
                        series = current.series,
                        viewModel = seriesDetailsViewModel,
                        source = source,
                        initialSeason = current.selectedSeason,
                        onEpisodeClick = { episode, selectedSeason ->
                            val episodes = (seriesDetailsUiState as? SeriesDetailsUiState.Loaded)
                                ?.info
                                ?.episodes
                                ?.get(selectedSeason)
                                .orEmpty()
                                .sortedBy { it.episodeNumber }
                            val currentIndex = episodes.indexOfFirst { it.id == episode.id }
                            screen = AppScreen.VodPlayer(
                                streamUrl = episode.streamUrl,
                                title = "${current.series.name} - E${episode.episodeNumber} ${episode.title}",
                                returnScreen = AppScreen.SeriesDetails(current.series, selectedSeason),
                                subtitleTracks = episode.subtitleTracks,
                                audioTracks = episode.audioTracks,
                                hasPrevious = currentIndex > 0,
                                hasNext = currentIndex in 0 until episodes.lastIndex
                            )
                        },
                        onBack = { screen = AppScreen.SeriesList }
                    )
                } else {
                    // The phone branch repeats the TV wiring, but its season parameter is named
                    // initialSeasonNumber.
                    SeriesDetailsScreen(
                        series = current.series,
                        viewModel = seriesDetailsViewModel,
                        source = source,
                        initialSeasonNumber = current.selectedSeason,
                        onEpisodeClick = { episode, selectedSeason ->
                            val episodes = (seriesDetailsUiState as? SeriesDetailsUiState.Loaded)
                                ?.info
                                ?.episodes
                                ?.get(selectedSeason)
                                .orEmpty()
                                .sortedBy { it.episodeNumber }
                            val currentIndex = episodes.indexOfFirst { it.id == episode.id }
                            screen = AppScreen.VodPlayer(
                                streamUrl = episode.streamUrl,
                                title = "${current.series.name} - E${episode.episodeNumber} ${episode.title}",
                                returnScreen = AppScreen.SeriesDetails(current.series, selectedSeason),
                                subtitleTracks = episode.subtitleTracks,
                                audioTracks = episode.audioTracks,
                                hasPrevious = currentIndex > 0,
                                hasNext = currentIndex in 0 until episodes.lastIndex
                            )
                        },
                        onBack = { screen = AppScreen.SeriesList }
                    )
                }
            }
        }

        AppScreen.AddPlaylist -> {
            // This screen is given no onBack callback, so a system back press is caught here and
            // returns to Home.
            BackHandler { screen = AppScreen.Home }
            // An M3U source opens the channel list at once. An Xtream source stays on this screen
            // until loginXtream invokes its callback, which then moves to Home.
            AddPlaylistScreen(
                onSourceReady = { source ->
                    when (source) {
                        is PlaylistSource.M3uUrl -> {
                            channelViewModel.loadChannels(source)
                            screen = AppScreen.ChannelList
                        }
                        is PlaylistSource.XtreamCodes -> authViewModel.loginXtream(source) { screen = AppScreen.Home }
                    }
                },
                onTestListClick = {
                    channelViewModel.loadTestList()
                    screen = AppScreen.ChannelList
                }
            )
        }

        // Refresh always calls refreshXtreamLiveTv, even when the list came from an M3U source or
        // the test list. Back always returns to Home.
        AppScreen.ChannelList -> {
            if (isTv) {
                TvChannelListScreen(
                    uiState = channelUiState,
                    onChannelClick = { channel -> screen = AppScreen.Player(channel) },
                    onRefresh = { channelViewModel.refreshXtreamLiveTv() },
                    onBack = { screen = AppScreen.Home }
                )
            } else {
                ChannelListScreen(
                    uiState = channelUiState,
                    onChannelClick = { channel -> screen = AppScreen.Player(channel) },
                    onBack = { screen = AppScreen.Home },
                    onRefresh = { channelViewModel.refreshXtreamLiveTv() }
                )
            }
        }

        is AppScreen.Player -> {
            // Player dobija kanale iste kategorije (category_id);
            // ako lista kanala nije učitana, dobija samo trenutni kanal.
            val state = channelUiState
            // For example, with a loaded list holding three channels whose categoryId equals the
            // current channel's, the player gets exactly those three in list order. Any other
            // state yields a one-item list.
            val categoryChannels = if (state is ChannelListUiState.Loaded) {
                state.channels.filter { it.categoryId == current.channel.categoryId }
            } else {
                listOf(current.channel)
            }
            if (isTv) {
                // Changing channel replaces the Player state with the next channel, so back goes
                // to the channel list rather than to the previous channel.
                TvPlayerScreen(
                    channel = current.channel,
                    categoryChannels = categoryChannels,
                    onChannelChange = { next -> screen = AppScreen.Player(next) },
                    onBack = { screen = AppScreen.ChannelList }
                )
            } else {
                PlayerScreen(
                    channel = current.channel,
                    categoryChannels = categoryChannels,
                    onChannelChange = { next -> screen = AppScreen.Player(next) },
                    onBack = { screen = AppScreen.ChannelList }
                )
            }
        }

        is AppScreen.VodPlayer -> {
            // Prethodna/sljedeća epizoda postoji samo kad se player vraća na detalje serije;
            // za filmove je lista epizoda prazna, pa nema ni broja epizode.
            val seriesDetails = current.returnScreen as? AppScreen.SeriesDetails
            // A movie's returnScreen is MovieDetails, so in that case this stays null and the
            // episode list below comes out empty.
            val detailsState = if (seriesDetails != null) {
                seriesDetailsUiState as? SeriesDetailsUiState.Loaded
            } else {
                null
            }
            val seasonNumber = seriesDetails?.selectedSeason
            // The list is rebuilt on every recomposition from the details view model. It stays
            // empty when the state is not Loaded or the stored season is null.
            val episodes = if (seriesDetails != null && seasonNumber != null && detailsState != null) {
                detailsState.info.episodes[seasonNumber].orEmpty().sortedBy { it.episodeNumber }
            } else {
                emptyList()
            }
            // The current episode is matched by streamUrl here, whereas the click handler matched
            // by id. With no match the index is -1, getOrNull gives a null episode number, and an
            // empty list gives a null count.
            val currentIndex = episodes.indexOfFirst { it.streamUrl == current.streamUrl }
            // The hasPrevious and hasNext shown come from the flags stored when this state was
            // built. onPrevious and onNext check the index again themselves.
            if (isTv) {
                TvVodPlayerScreen(
                    streamUrl = current.streamUrl,
                    title = current.title,
                    subtitles = current.subtitleTracks,
                    extras = current.audioTracks,
                    episode = episodes.getOrNull(currentIndex)?.episodeNumber,
                    episodeCount = episodes.size.takeIf { it > 0 },
                    hasPrevious = current.hasPrevious,
                    hasNext = current.hasNext,
                    onPrevious = {
                        if (currentIndex > 0) {
                            // For example, at index 1 the previous episode is at index 0. The new
                            // state gets hasPrevious false because 0 > 0 fails, and hasNext 0 <
                            // lastIndex, which is true for two or more episodes.
                            val previous = episodes[currentIndex - 1]
                            // A non-empty episode list already implies seriesDetails is non-null.
                            // This check is there so the compiler allows seriesDetails.series to
                            // be read.
                            if (seriesDetails != null) {
                                screen = AppScreen.VodPlayer(
                                    streamUrl = previous.streamUrl,
                                    title = "${seriesDetails.series.name} - E${previous.episodeNumber} ${previous.title}",
                                    returnScreen = seriesDetails,
                                    subtitleTracks = previous.subtitleTracks,
                                    audioTracks = previous.audioTracks,
                                    hasPrevious = currentIndex - 1 > 0,
                                    hasNext = currentIndex - 1 < episodes.lastIndex
                                )
                            }
                        }
                    },
                    onNext = {
                        if (currentIndex in 0 until episodes.lastIndex) {
                            // For example, with five episodes at index 3, the next episode is
                            // index 4. The new state gets hasNext false because 4 < 4 fails, and
                            // hasPrevious is always true since the new index is at least 1.
                            val next = episodes[currentIndex + 1]
                            if (seriesDetails != null) {
                                screen = AppScreen.VodPlayer(
                                    streamUrl = next.streamUrl,
                                    title = "${seriesDetails.series.name} - E${next.episodeNumber} ${next.title}",
                                    returnScreen = seriesDetails,
                                    subtitleTracks = next.subtitleTracks,
                                    audioTracks = next.audioTracks,
                                    hasPrevious = true,
                                    hasNext = currentIndex + 1 < episodes.lastIndex
                                )
                            }
                        }
                    },
                    onBack = { screen = current.returnScreen }
                )
            } else {
            // The phone player gets the same episode logic as the TV branch. Only the parameter
            // names differ: subtitleTracks and audioTracks here, against subtitles and extras on
            // TV.
            VodPlayerScreen(
                streamUrl = current.streamUrl,
                title = current.title,
                subtitleTracks = current.subtitleTracks,
                audioTracks = current.audioTracks,
                episode = episodes.getOrNull(currentIndex)?.episodeNumber,
                episodeCount = episodes.size.takeIf { it > 0 },
                hasPrevious = current.hasPrevious,
                hasNext = current.hasNext,
                        onPrevious = {
                            if (currentIndex > 0) {
                                // The phone branch uses the same previous-episode arithmetic as
                                // the TV branch.
                                val previous = episodes[currentIndex - 1]
                                if (seriesDetails != null) {
                                    screen = AppScreen.VodPlayer(
                                        streamUrl = previous.streamUrl,
                                        title = "${seriesDetails.series.name} - E${previous.episodeNumber} ${previous.title}",
                                        returnScreen = seriesDetails,
                                        subtitleTracks = previous.subtitleTracks,
                                        audioTracks = previous.audioTracks,
                                        hasPrevious = currentIndex - 1 > 0,
                                        hasNext = currentIndex - 1 < episodes.lastIndex
                                    )
                                }
                            }
                        },
                        onNext = {
                            if (currentIndex in 0 until episodes.lastIndex) {
                                // The phone branch uses the same next-episode arithmetic as the TV
                                // branch. Back goes to returnScreen, which keeps the season so the
                                // details screen reopens on it.
                                val next = episodes[currentIndex + 1]
                                if (seriesDetails != null) {
                                    screen = AppScreen.VodPlayer(
                                        streamUrl = next.streamUrl,
                                        title = "${seriesDetails.series.name} - E${next.episodeNumber} ${next.title}",
                                        returnScreen = seriesDetails,
                                        subtitleTracks = next.subtitleTracks,
                                        audioTracks = next.audioTracks,
                                        hasPrevious = true,
                                        hasNext = currentIndex + 1 < episodes.lastIndex
                                    )
                                }
                            }
                        },
                        onBack = { screen = current.returnScreen }
                    )
                }
        }
    }
}
