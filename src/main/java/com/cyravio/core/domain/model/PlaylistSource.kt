package com.cyravio.core.domain.model

/**
 * Where channels come from. Sealed, so a when over it stays exhaustive.
 */
sealed class PlaylistSource {
    data class XtreamCodes(
        val host: String,
        val username: String,
        val password: String
    ) : PlaylistSource()

    data class M3uUrl(
        val url: String
    ) : PlaylistSource()
}
