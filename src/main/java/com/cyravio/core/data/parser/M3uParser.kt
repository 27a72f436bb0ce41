/*
 * Turns M3U playlist text into Channel records by trimming lines, dropping blank ones and scanning
 * the rest in order. An #EXTINF line is parsed into a pending ParsedExtInf, and the next line that
 * does not start with "#" is taken as its stream URL and merged with it into a Channel. The
 * pending entry is then cleared, so a URL line with no #EXTINF before it is skipped. A second
 * #EXTINF that arrives before any URL replaces the first.
 */
package com.cyravio.core.data.parser

import com.cyravio.core.domain.model.Channel
import com.cyravio.core.domain.model.ChannelSource

object M3uParser {

    /**
     * Matches key="value" pairs whose keys are word characters or hyphens and whose values contain
     * no quotes, so an empty value like tvg-logo="" still matches.
     */
    private val attributeRegex = Regex("([\\w-]+)=\"([^\"]*)\"")

    fun parse(rawContent: String): List<Channel> {
        val content = rawContent.replace("", "")
        val lines = content
            .lineSequence()
            .map { it.trim() }
            .filter { it.isNotEmpty() }
            .toList()

        val channels = mutableListOf<Channel>()
        // Holds the last #EXTINF metadata until its URL line arrives, and is reset after that line
        // so one #EXTINF never yields two channels.
        var currentExtInf: ParsedExtInf? = null

        lines.forEach { line ->
            when {
                line.startsWith("#EXTM3U", ignoreCase = true) -> {
                    // Ovi redovi se preskaču.
                }

                line.startsWith("#EXTINF", ignoreCase = true) -> {
                    currentExtInf = parseExtInf(line)
                }

                // Must stay after the #EXTINF branch, because this broader prefix would otherwise
                // swallow those lines.
                line.startsWith("#") -> {
                    // Ostali redovi sa "#" se ignorišu.
                }

                currentExtInf != null -> {
                    val streamUrl = line.trim()

                    if (streamUrl.isNotBlank()) {
                        val extInf = currentExtInf ?: return@forEach

                        // Name preference is a non-blank tvg-name, then the text after the comma,
                        // then the placeholder.
                        val name = extInf.tvgName
                            ?.takeIf { it.isNotBlank() }
                            ?: extInf.name.ifBlank { "Nepoznat kanal" }

                        val group = extInf.groupTitle
                            ?.trim()
                            ?.takeIf { it.isNotBlank() }
                            ?: "Ostalo"

                        // The id is the tvg-id when it is non-blank; otherwise it is the hash of
                        // "name|url", which gives the same id for the same name and URL on every
                        // parse.
                        channels += Channel(
                            id = extInf.tvgId
                                ?.takeIf { it.isNotBlank() }
                                ?: "$name|$streamUrl".hashCode().toString(),
                            name = name,
                            streamUrl = streamUrl,
                            logoUrl = extInf.tvgLogo?.takeIf { it.isNotBlank() },
                            categoryName = group,
                            categoryId = group,
                            epgChannelId = extInf.tvgId,
                            source = ChannelSource.M3U
                        )
                    }

                    currentExtInf = null
                }
            }
        }

        return channels
    }

    private fun parseExtInf(line: String): ParsedExtInf {
        // Splitting at the last comma keeps commas inside quoted attributes in the metadata; for
        // example, #EXTINF:-1 group-title="A,B",News yields the name "News".
        val lastComma = line.lastIndexOf(',')
        val metadata = if (lastComma >= 0) line.substring(0, lastComma) else line
        val name = if (lastComma >= 0) line.substring(lastComma + 1).trim() else "Nepoznat kanal"

        val attributes = attributeRegex.findAll(metadata)
            .associate { match -> match.groupValues[1].lowercase() to match.groupValues[2] }

        return ParsedExtInf(
            name = name,
            tvgId = attributes["tvg-id"],
            tvgName = attributes["tvg-name"],
            tvgLogo = attributes["tvg-logo"],
            groupTitle = attributes["group-title"]
        )
    }

    private data class ParsedExtInf(
        val name: String,
        val tvgId: String?,
        val tvgName: String?,
        val tvgLogo: String?,
        val groupTitle: String?
    )
}
