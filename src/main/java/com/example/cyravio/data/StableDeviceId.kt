/*
 * Derives a device identifier by hashing ANDROID_ID, manufacturer, model and build fingerprint
 * together with a fixed suffix. DeviceKeyManager uses it to seed its generated MAC, so any change
 * to these inputs, such as a new fingerprint after a system update, changes both.
 */
package com.example.cyravio.data

import android.content.Context
import android.os.Build
import android.provider.Settings
import java.security.MessageDigest

object StableDeviceId {

    /**
     * SHA-256 heš od ANDROID_ID-a i podataka o uređaju (proizvođač, model, fingerprint),
     * vraćen kao heksadecimalni string.
     */
    fun get(context: Context): String {
        // A null ANDROID_ID becomes empty, so the hash then rests on the build fields alone.
        val androidId = Settings.Secure.getString(
            context.contentResolver,
            Settings.Secure.ANDROID_ID
        ).orEmpty()

        val raw =
            androidId +
                "|" + Build.MANUFACTURER +
                "|" + Build.MODEL +
                "|" + Build.FINGERPRINT +
                "|ONLINE_TV_DEVICE_ID_V1"

        val digest = MessageDigest.getInstance("SHA-256")
            .digest(raw.toByteArray(Charsets.UTF_8))

        // The 32 digest bytes become 64 lowercase hex characters.
        return digest.joinToString("") { byte ->
            "%02x".format(byte.toInt() and 0xff)
        }
    }
}
