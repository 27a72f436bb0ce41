package com.example.cyravio.data

import android.content.Context
import java.util.UUID

object ApkDeviceTokenManager {

    private const val PREFS_NAME = "apk_device_token"
    private const val KEY_DEVICE_TOKEN = "device_token"

    /**
     * The token the APK activation server knows this installation by. It is made once and kept in
     * shared preferences, so it stays the same until the app's data is cleared.
     */
    fun getDeviceToken(context: Context): String {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

        prefs.getString(KEY_DEVICE_TOKEN, null)
            ?.takeIf { it.isNotBlank() }
            ?.let { return it }

        val generated = UUID.randomUUID().toString()

        prefs.edit()
            .putString(KEY_DEVICE_TOKEN, generated)
            .apply()

        return generated
    }
}
