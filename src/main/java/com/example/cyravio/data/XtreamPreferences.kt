/*
 * Persists a single Xtream Codes login in a private SharedPreferences file. saveLogin overwrites
 * the host, username and password keys, and getLogin rebuilds the source from them. hasLogin just
 * delegates to getLogin, and clearLogin wipes every key in the file.
 */
package com.example.cyravio.data

import android.content.Context
import com.cyravio.core.domain.model.PlaylistSource

class XtreamPreferences(
    context: Context
) {

    private val preferences = context.getSharedPreferences(
        "xtream_login",
        Context.MODE_PRIVATE
    )

    fun saveLogin(
        source: PlaylistSource.XtreamCodes
    ) {
        preferences.edit()
            .putString("host", source.host)
            .putString("username", source.username)
            .putString("password", source.password)
            .apply()
    }

    fun getLogin(): PlaylistSource.XtreamCodes? {
        val host = preferences.getString("host", null)
        val username = preferences.getString("username", null)
        val password = preferences.getString("password", null)

        // A partially saved or blank field counts as no login; for example, a stored host with an
        // empty password returns null.
        if (
            host.isNullOrBlank() ||
            username.isNullOrBlank() ||
            password.isNullOrBlank()
        ) {
            return null
        }

        return PlaylistSource.XtreamCodes(
            host = host,
            username = username,
            password = password
        )
    }

    fun clearLogin() {
        preferences.edit()
            .clear()
            .apply()
    }

    fun hasLogin(): Boolean {
        return getLogin() != null
    }
}
