package com.cyravio.core.data.remote

import com.cyravio.core.domain.model.PlaylistSource
import com.cyravio.core.domain.model.XtreamAccountInfo
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject

/**
 * Account info: player_api.php without an action answers with user_info and server_info.
 */
class XtreamAccountClient(
    private val http: XtreamHttpClient = XtreamHttpClient()
) {
    suspend fun getAccountInfo(config: PlaylistSource.XtreamCodes): XtreamAccountInfo = withContext(Dispatchers.IO) {
        val body = http.execute(http.buildApiUrl(config))
        val root = XtreamJsonUtils.parseObject(body, "Neispravan odgovor Xtream servera.")
        val userInfo = root["user_info"] as? JsonObject
            ?: throw XtreamCodesException("Xtream server nije vratio podatke o nalogu.")
        val serverInfo = root["server_info"] as? JsonObject

        // auth 0 is the server refusing the username or password.
        if (XtreamJsonUtils.readBoolean(userInfo["auth"]) == false) {
            throw XtreamCodesException("Pogrešno korisničko ime ili lozinka.")
        }

        // exp_date and created_at are epoch seconds; a missing or zero exp_date means no expiry.
        val expiresAt = XtreamJsonUtils.readLong(userInfo["exp_date"])?.takeIf { it > 0 }

        XtreamAccountInfo(
            username = XtreamJsonUtils.readString(userInfo["username"]) ?: config.username,
            status = XtreamJsonUtils.readString(userInfo["status"]) ?: "Nepoznato",
            expirationDate = expiresAt?.let { formatDate(it) },
            isUnlimited = expiresAt == null,
            maxConnections = XtreamJsonUtils.readInt(userInfo["max_connections"]) ?: 0,
            activeConnections = XtreamJsonUtils.readInt(userInfo["active_cons"]) ?: 0,
            createdAt = XtreamJsonUtils.readLong(userInfo["created_at"])?.let { formatDate(it) },
            serverUrl = serverUrl(serverInfo)
        )
    }

    private fun formatDate(epochSeconds: Long): String =
        SimpleDateFormat("dd.MM.yyyy", Locale.US).format(Date(epochSeconds * 1000))

    private fun serverUrl(serverInfo: JsonObject?): String? {
        val url = XtreamJsonUtils.readString(serverInfo?.get("url")) ?: return null
        val protocol = XtreamJsonUtils.readString(serverInfo?.get("server_protocol")) ?: "http"
        val port = XtreamJsonUtils.readString(
            serverInfo?.get(if (protocol == "https") "https_port" else "port")
        )
        return if (port != null) "$protocol://$url:$port" else "$protocol://$url"
    }
}
