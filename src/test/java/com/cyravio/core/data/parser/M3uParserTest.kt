/*
 * Checks M3uParser.parse on one playlist that has a header line, entries with attributes, a player
 * option line between entries and an entry with no attributes.
 */
package com.cyravio.core.data.parser

import com.cyravio.core.domain.model.Channel
import com.cyravio.core.domain.model.ChannelSource
import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * The expected values below show which parts of an entry fill which Channel field.
 */
class M3uParserTest {
    @Test
    fun playlistWithGroupsAndLogos() {
        // trimIndent removes the shared indentation, so every line starts at its own tag or URL.
        val channels = M3uParser.parse(
            """
            #EXTM3U x-tvg-url="http://epg.example/guide.xml"
            #EXTINF:-1 tvg-id="news1.example" tvg-name="News One" tvg-logo="http://img.example/news.png" group-title="News",News One HD
            http://tv.example/live/u/p/101.ts
            #EXTVLCOPT:http-user-agent=Player
            #EXTINF:-1 tvg-id="sports1.example" tvg-logo="http://img.example/sports.png" group-title="Sports",Sports One
            http://tv.example/live/u/p/201.ts
            #EXTINF:-1,Loose Channel
            http://tv.example/live/u/p/301.ts
            """.trimIndent()
        )

        // The name comes from tvg-name when present ("News One", not "News One HD") and otherwise
        // from the text after the comma ("Sports One"). tvg-id fills both id fields, and
        // group-title fills both category fields.
        assertEquals(
            listOf(
                Channel("news1.example", "News One", "http://tv.example/live/u/p/101.ts", "http://img.example/news.png",
                    "News", "News", "news1.example", ChannelSource.M3U),
                Channel("sports1.example", "Sports One", "http://tv.example/live/u/p/201.ts", "http://img.example/sports.png",
                    "Sports", "Sports", "sports1.example", ChannelSource.M3U)
            ),
            channels.take(2)
        )
        // The third entry has no attributes at all.
        val loose = channels[2]
        // Without group-title the category id falls back to "Ostalo", and without tvg-logo the
        // logo is null.
        assertEquals(listOf("Loose Channel", "Ostalo", null), listOf(loose.name, loose.categoryId, loose.logoUrl))
        // The header and the #EXTVLCOPT line add no channels, so three stream URLs give exactly
        // three channels.
        assertEquals(3, channels.size)
    }
}
