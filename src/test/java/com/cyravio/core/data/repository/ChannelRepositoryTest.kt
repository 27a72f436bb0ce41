/*
 * Runs ChannelRepository against a MockWebServer that answers as an Xtream Codes panel does. Each
 * test queues canned JSON bodies with reply, makes repository calls in that same order, then takes
 * the recorded requests back with assertApiCall to check the path, the credentials and the action.
 * MockWebServer answers and records strictly in queue order, so each test's bodies, calls and
 * takeRequest calls must line up one to one. Besides the parsed fields, the tests pin how stream
 * URLs are built from the host, the credentials, the stream id and, for movies and episodes, the
 * container extension.
 */
package com.cyravio.core.data.repository

import com.cyravio.core.data.remote.XtreamCodesException
import com.cyravio.core.domain.model.Channel
import com.cyravio.core.domain.model.ChannelCategory
import com.cyravio.core.domain.model.ChannelSource
import com.cyravio.core.domain.model.PlaylistSource
import com.cyravio.core.domain.model.VodTrack
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * ChannelRepository against a local server answering as an Xtream Codes panel does. Run under
 * Robolectric because a coroutine exception outside it makes kotlinx.coroutines load the JVM's
 * android.os.Build, which fails and leaves later Robolectric tests in this JVM unable to start.
 */
@RunWith(RobolectricTestRunner::class)
class ChannelRepositoryTest {
    /**
     * One server per test instance; JUnit makes a new instance for each test, so queues and
     * recorded requests never carry over.
     */
    private val server = MockWebServer()
    /**
     * The expected stream URLs are built from this same host, so they only match if the repository
     * derives them from the source's address.
     */
    private val host = "http://127.0.0.1:${server.port}"
    /**
     * These credentials are what assertApiCall expects in every request's query and in every built
     * stream path.
     */
    private val source = PlaylistSource.XtreamCodes(host, "demo", "demo123")
    private val repository = ChannelRepository()

    /**
     * Shuts the server down after each test so its port and threads are freed.
     */
    @After
    fun stop() = server.shutdown()

    /**
     * Bodies are served first in, first out, one per request, so they must be given in the order
     * the repository will ask.
     */
    private fun reply(vararg bodies: String) = bodies.forEach { server.enqueue(MockResponse().setBody(it)) }

    /**
     * Returns null when the parameter is absent, which is how the tests check that a call sends no
     * action or no category_id.
     */
    private fun query(request: RecordedRequest, name: String) = request.requestUrl?.queryParameter(name)

    /**
     * Defaults to the next recorded request, which takeRequest waits for; pass null as action for
     * a call that must carry no action parameter, and use the returned request to check further
     * parameters.
     */
    private fun assertApiCall(action: String?, request: RecordedRequest = server.takeRequest()): RecordedRequest {
        assertEquals("/player_api.php", request.requestUrl?.encodedPath)
        assertEquals("demo", query(request, "username"))
        assertEquals("demo123", query(request, "password"))
        assertEquals(action, query(request, "action"))
        return request
    }

    @Test
    fun accountInfoIsReadAndARefusedAccountThrows() = runBlocking<Unit> {
        // Three answers for three calls: a full active account, an account whose exp_date is null,
        // and a refused one with auth 0.
        reply(
            """{"user_info":{"username":"demo","password":"demo123","message":"","auth":1,"status":"Active",
              "exp_date":"1893499200","is_trial":"0","active_cons":"1","created_at":"1704110400","max_connections":"2"},
              "server_info":{"url":"tv.example","port":"8080","https_port":"8443","server_protocol":"http","timezone":"UTC"}}""",
            """{"user_info":{"username":"family","auth":1,"status":"Active","exp_date":null,"max_connections":"1"}}""",
            """{"user_info":{"auth":0}}"""
        )

        val info = repository.getXtreamAccountInfo(source)
        assertEquals("demo", info.username)
        assertEquals("Active", info.status)
        // exp_date and created_at arrive as strings of epoch seconds, both at noon UTC, so the
        // expected day.month.year dates hold in any time zone within twelve hours of UTC.
        assertEquals("01.01.2030", info.expirationDate)
        assertFalse(info.isUnlimited)
        // max_connections and active_cons arrive as strings and must come out as the numbers 2 and
        // 1.
        assertEquals(2, info.maxConnections)
        assertEquals(1, info.activeConnections)
        assertEquals("01.01.2024", info.createdAt)
        // Built from server_protocol, url and port; https_port is not used while the protocol is
        // http.
        assertEquals("http://tv.example:8080", info.serverUrl)
        // The account call is the bare player_api.php request with no action parameter.
        assertApiCall(action = null)

        val unlimited = repository.getXtreamAccountInfo(source)
        // A null exp_date counts as unlimited and leaves no expiration date.
        assertTrue(unlimited.isUnlimited)
        assertNull(unlimited.expirationDate)

        // Takes the second request off the record so the next recorded request belongs to the
        // third call.
        server.takeRequest()
        // auth 0 must throw XtreamCodesException; the inner runBlocking is needed because
        // assertThrows takes a plain, non-suspending lambda.
        assertThrows(XtreamCodesException::class.java) { runBlocking { repository.getXtreamAccountInfo(source) } }
    }

    @Test
    fun liveCategoriesAndChannels() = runBlocking<Unit> {
        // stream_id is a number for the first channel and a string for the second; both must yield
        // the ids "101" and "201". The empty stream_icon and null epg_channel_id must both come
        // out as null.
        reply(
            """[{"category_id":"1","category_name":"News","parent_id":0},{"category_id":"2","category_name":"Sports","parent_id":0}]""",
            """[{"num":1,"name":"News One","stream_type":"live","stream_id":101,"stream_icon":"http://img.example/news.png",
               "epg_channel_id":"news1.example","added":"1700000000","category_id":"1","tv_archive":0,"direct_source":""},
              {"num":2,"name":"Sports One","stream_type":"live","stream_id":"201","stream_icon":"",
               "epg_channel_id":null,"category_id":"2","tv_archive":0,"direct_source":""}]"""
        )

        assertEquals(
            listOf(ChannelCategory("1", "News"), ChannelCategory("2", "Sports")),
            repository.loadCategories(source)
        )
        assertApiCall("get_live_categories")

        // Live URLs have the form host/live/username/password/stream_id, with no extension.
        assertEquals(
            listOf(
                Channel("101", "News One", "$host/live/demo/demo123/101", "http://img.example/news.png", "1", null,
                    "news1.example", ChannelSource.XTREAM_CODES),
                Channel("201", "Sports One", "$host/live/demo/demo123/201", null, "2", null, null, ChannelSource.XTREAM_CODES)
            ),
            repository.loadChannels(source)
        )
        // Without a category argument loadChannels asks for all live streams in one call, so no
        // category_id is sent.
        assertNull(query(assertApiCall("get_live_streams"), "category_id"))
    }

    @Test
    fun vodCategoriesStreamsAndInfoWithTracks() = runBlocking<Unit> {
        // Three answers: VOD categories, the streams of category 10, and the detail for movie
        // 1001.
        reply(
            """[{"category_id":"10","category_name":"Action","parent_id":0}]""",
            """[{"num":1,"name":"Harbour Run","stream_type":"movie","stream_id":1001,"stream_icon":"http://img.example/harbour.jpg",
               "backdrop_path":["http://img.example/harbour-wide.jpg"],"rating":"7.2","rating_5based":3.6,"added":"1700000000",
               "category_id":"10","container_extension":"mkv","direct_source":""}]""",
            """{"info":{"movie_image":"http://img.example/harbour.jpg","backdrop_path":["http://img.example/harbour-wide.jpg"],
               "plot":"A courier races across a harbour town.","genre":"Action","releasedate":"2021-05-14","rating":"7.2",
               "duration_secs":6720,"duration":"01:52:00",
               "audio_tracks":[{"language":"en","name":"English"},{"language":"de","name":"Deutsch"}],
               "subtitles":[{"language":"sr","name":"Srpski","url":"http://img.example/harbour.sr.srt"}]},
              "movie_data":{"stream_id":1001,"name":"Harbour Run","added":"1700000000","category_id":"10","container_extension":"mkv"}}"""
        )

        assertEquals(listOf(ChannelCategory("10", "Action")), repository.loadMovieCategories(source))
        assertApiCall("get_vod_categories")

        val movie = repository.loadMovies(source, "10").single()
        assertEquals(1001, movie.id)
        assertEquals("Harbour Run", movie.name)
        assertEquals("http://img.example/harbour.jpg", movie.posterUrl)
        // backdrop_path is an array; its first entry becomes backdropUrl.
        assertEquals("http://img.example/harbour-wide.jpg", movie.backdropUrl)
        assertEquals("10", movie.categoryId)
        assertEquals("7.2", movie.rating)
        // Movie URLs add the container extension: host/movie/username/password/1001.mkv.
        assertEquals("$host/movie/demo/demo123/1001.mkv", movie.streamUrl)
        assertEquals("10", query(assertApiCall("get_vod_streams"), "category_id"))

        val info = repository.getMovieInfo(source, 1001)
        assertEquals("A courier races across a harbour town.", info.plot)
        assertEquals("01:52:00", info.duration)
        // The detail call also yields a stream URL, built from movie_data's id and
        // container_extension.
        assertEquals("$host/movie/demo/demo123/1001.mkv", info.streamUrl)
        assertEquals(listOf(VodTrack("en", "English"), VodTrack("de", "Deutsch")), info.audioTracks)
        // A track's address is its url, not a second track of its own.
        assertEquals(listOf(VodTrack("sr", "Srpski", "http://img.example/harbour.sr.srt", isSubtitle = true)), info.subtitleTracks)
        // The movie id goes out as the vod_id query parameter.
        assertEquals("1001", query(assertApiCall("get_vod_info"), "vod_id"))
    }

    @Test
    fun seriesAndSeriesInfoWithEpisodesBySeason() = runBlocking<Unit> {
        // The panel lists season 2 before season 1 and episode 50102 before 50101; the assertions
        // below expect both put in ascending order.
        reply(
            """[{"num":1,"name":"Quiet Valley","series_id":501,"cover":"http://img.example/valley.jpg","plot":"An inn.",
               "genre":"Drama","releaseDate":"2019-09-01","rating":"8.1","rating_5based":4.1,
               "backdrop_path":["http://img.example/valley-wide.jpg"],"category_id":"20"}]""",
            """{"seasons":[{"season_number":2,"name":"Season 2","episode_count":1,"air_date":"2020-09-01"},
                          {"season_number":1,"name":"Season 1","episode_count":2,"air_date":"2019-09-01"}],
              "info":{"name":"Quiet Valley","cover":"http://img.example/valley.jpg"},
              "episodes":{
                "1":[{"id":"50102","episode_num":2,"title":"First Guests","container_extension":"mp4","season":1,
                      "info":{"movie_image":"http://img.example/e2.jpg","duration":"00:46:10","plot":"Snow."}},
                     {"id":"50101","episode_num":1,"title":"Arrival","container_extension":"mp4","season":1,
                      "info":{"movie_image":"http://img.example/e1.jpg","duration":"00:44:00","plot":"They arrive.",
                              "audio_tracks":[{"language":"en","name":"English"}],
                              "subtitles":[{"language":"en","name":"English"},{"language":"sr","name":"Srpski","url":"http://img.example/e1.sr.srt"}]}}],
                "2":[{"id":"50201","episode_num":1,"title":"The Road","container_extension":"mkv","season":2,"info":{}}]}}"""
        )

        // single() also fails the test unless exactly one series comes back.
        val series = repository.loadSeries(source, "20").single()
        assertEquals(501, series.id)
        assertEquals("Quiet Valley", series.name)
        assertEquals("http://img.example/valley.jpg", series.posterUrl)
        assertEquals("http://img.example/valley-wide.jpg", series.backdropUrl)
        // The series list spells the key releaseDate, not releasedate as the movie detail does.
        assertEquals("2019-09-01", series.releaseDate)
        assertEquals("20", query(assertApiCall("get_series"), "category_id"))

        val info = repository.loadSeriesInfo(source, 501)
        assertEquals(listOf(1 to "Season 1", 2 to "Season 2"), info.seasons.map { it.seasonNumber to it.name })
        // Episode ids arrive as strings and come back as numbers, reordered to 50101, 50102.
        assertEquals(listOf(50101, 50102), info.episodes.getValue(1).map { it.id })
        assertEquals(listOf("The Road"), info.episodes.getValue(2).map { it.title })
        val arrival = info.episodes.getValue(1).first()
        assertEquals(1, arrival.seasonNumber)
        assertEquals(1, arrival.episodeNumber)
        assertEquals("They arrive.", arrival.plot)
        assertEquals("http://img.example/e1.jpg", arrival.imageUrl)
        assertEquals("00:44:00", arrival.duration)
        assertEquals("$host/series/demo/demo123/50101.mp4", arrival.streamUrl)
        // An episode with an empty info object still gets a stream URL, with its own extension
        // mkv.
        assertEquals("$host/series/demo/demo123/50201.mkv", info.episodes.getValue(2).single().streamUrl)
        assertEquals(listOf(VodTrack("en", "English")), arrival.audioTracks)
        assertEquals(
            listOf(VodTrack("en", "English", isSubtitle = true), VodTrack("sr", "Srpski", "http://img.example/e1.sr.srt", isSubtitle = true)),
            arrival.subtitleTracks
        )
        // The series id goes out as the series_id query parameter.
        assertEquals("501", query(assertApiCall("get_series_info"), "series_id"))
    }
}
