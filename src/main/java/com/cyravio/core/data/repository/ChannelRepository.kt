/*
 * Loads live channels, categories, movies, series and account details from a playlist source,
 * choosing the backend by the PlaylistSource subtype. M3U URL sources are downloaded with OkHttp
 * on the IO dispatcher and passed to M3uParser, while Xtream Codes sources are handed to separate
 * account, live, VOD and series clients. By default all those clients share one XtreamHttpClient
 * built on the same OkHttpClient used for M3U downloads. Movie, series and account calls accept
 * only Xtream sources.
 */
package com.cyravio.core.data.repository

import com.cyravio.core.data.parser.M3uParser
import com.cyravio.core.data.remote.XtreamAccountClient
import com.cyravio.core.data.remote.XtreamHttpClient
import com.cyravio.core.data.remote.XtreamLiveClient
import com.cyravio.core.data.remote.XtreamSeriesClient
import com.cyravio.core.data.remote.XtreamVodClient
import com.cyravio.core.domain.model.Channel
import com.cyravio.core.domain.model.ChannelCategory
import com.cyravio.core.domain.model.Movie
import com.cyravio.core.domain.model.PlaylistSource
import com.cyravio.core.domain.model.Series
import com.cyravio.core.domain.model.SeriesInfo
import com.cyravio.core.domain.model.XtreamAccountInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Each default argument is built from the one before it, so passing a custom httpClient also
 * routes the default Xtream clients through it unless they are supplied separately.
 */
class ChannelRepository(
    private val httpClient: OkHttpClient = OkHttpClient(),
    private val xtreamHttpClient: XtreamHttpClient = XtreamHttpClient(httpClient),
    private val accountClient: XtreamAccountClient = XtreamAccountClient(xtreamHttpClient),
    private val liveClient: XtreamLiveClient = XtreamLiveClient(xtreamHttpClient),
    private val vodClient: XtreamVodClient = XtreamVodClient(xtreamHttpClient),
    private val seriesClient: XtreamSeriesClient = XtreamSeriesClient(xtreamHttpClient)
) {

    suspend fun getXtreamAccountInfo(source: PlaylistSource.XtreamCodes): XtreamAccountInfo =
        accountClient.getAccountInfo(source)

    suspend fun loadChannels(source: PlaylistSource): List<Channel> {
        return when (source) {
            is PlaylistSource.M3uUrl -> loadFromM3u(source)
            is PlaylistSource.XtreamCodes -> liveClient.getChannels(source)
        }
    }

    // M3U playlists have no category list, so categories are derived from the channels' category ids.
    suspend fun loadCategories(source: PlaylistSource): List<ChannelCategory> {
        // The Xtream branch returns the client's categories directly and skips the chain below, so
        // only M3U channels are reduced here; for example, channels with ids "News", "News", null
        // and "Sport" give two categories whose id and name are both the raw id.
        return when (source) {
            is PlaylistSource.M3uUrl -> loadFromM3u(source)
            is PlaylistSource.XtreamCodes -> return liveClient.getCategories(source)
        }
            .mapNotNull { it.categoryId }
            .distinct()
            .map { category -> ChannelCategory(category, category) }
    }

    suspend fun loadMovieCategories(source: PlaylistSource.XtreamCodes): List<ChannelCategory> =
        vodClient.getMovieCategories(source)

    suspend fun loadMovies(
        source: PlaylistSource.XtreamCodes,
        categoryId: String? = null
    ): List<Movie> = vodClient.getMovies(source, categoryId)

    suspend fun getMovieInfo(
        source: PlaylistSource.XtreamCodes,
        movieId: Int
    ): Movie = vodClient.getMovieInfo(source, movieId)

    suspend fun loadSeriesCategories(source: PlaylistSource.XtreamCodes): List<ChannelCategory> =
        seriesClient.getSeriesCategories(source)

    suspend fun loadSeries(
        source: PlaylistSource.XtreamCodes,
        categoryId: String? = null
    ): List<Series> = seriesClient.getSeries(source, categoryId)

    suspend fun loadSeriesInfo(
        source: PlaylistSource.XtreamCodes,
        seriesId: Int
    ): SeriesInfo = seriesClient.getSeriesInfo(source, seriesId)

    /**
     * execute() blocks the calling thread, so the request runs on Dispatchers.IO, and use closes
     * the response even when an exception is thrown.
     */
    private suspend fun loadFromM3u(source: PlaylistSource.M3uUrl): List<Channel> = withContext(Dispatchers.IO) {
        val request = Request.Builder()
            .url(source.url)
            .header("User-Agent", "CyraVio/1.0")
            .build()

        httpClient.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                // error throws IllegalStateException with the HTTP status code, so callers get the
                // same exception type for a failed download as for an empty playlist.
                error("Nije moguće učitati M3U listu. HTTP ${response.code}")
            }

            // A missing body becomes an empty string, which the blank check below then rejects.
            val content = response.body?.string().orEmpty()
            if (content.isBlank()) {
                throw IllegalStateException("M3U lista je prazna.")
            }

            M3uParser.parse(content)
        }
    }
}
