/*
 * Works out a MAC string and a six-digit key for this device, and keeps both in one private
 * SharedPreferences file. getMacAddress first scans the network interfaces and then asks
 * WifiManager. Any address from either that passes isValidMac is stored as the last real MAC. If
 * neither gives one, the stored real MAC is reused, or else an address is derived from the
 * StableDeviceId hash. getDeviceKey creates its key once and reuses it, and getConnectionType
 * turns the active network's transport into a text label.
 */
package com.example.cyravio.data

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import java.net.NetworkInterface
import java.security.MessageDigest
import java.util.Locale

object DeviceKeyManager {

    private const val PREFS_NAME = "device_identity"
    private const val KEY_DEVICE_KEY = "device_key"
    private const val KEY_REAL_MAC = "real_mac"
    private const val KEY_FAKE_MAC = "generated_mac"

    /**
     * TV MAC adresa:
     * 1. ako Android otkrije Wi-Fi/LAN hardware adresu, čuva je i koristi;
     * 2. ako Android vrati placeholder, koristi posljednji zapamćeni realni MAC;
     * 3. ako realni MAC nikad nije čitan, pravi jednu stabilnu ali očigledno generisanu MAC adresu.
     */
    fun getMacAddress(context: Context): String {
        getMacFromNetworkInterfaces(context)?.let { return it }
        getMacFromWifiManager(context)?.let { return it }

        // The stored value is checked again, because the preferences file can hold anything; any
        // value that fails falls through to the derived address.
        getSavedRealMac(context)?.takeIf { isValidMac(it) }?.let { return it.uppercase(Locale.US) }

        return getStableGeneratedMac(context)
    }

    /**
     * Šestocifreni "Device Key". Generiše se jednom i čuva trajno.
     */
    fun getDeviceKey(context: Context): String {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

        // A stored key is reused only if it is exactly six digits; a missing, edited or
        // wrong-length value is replaced below.
        prefs.getString(KEY_DEVICE_KEY, null)
            ?.takeIf { it.matches(Regex("^\\d{6}$")) }
            ?.let { return it }

        // Because the range starts at 100000, the key never has a leading zero and always matches
        // the regex above.
        val generated = (100000..999999).random().toString()

        prefs.edit()
            .putString(KEY_DEVICE_KEY, generated)
            .apply()

        return generated
    }

    private fun getMacFromNetworkInterfaces(context: Context): String? {
        return try {
            val interfaces = NetworkInterface.getNetworkInterfaces()

            while (interfaces != null && interfaces.hasMoreElements()) {
                val networkInterface = interfaces.nextElement()
                val name = networkInterface.name?.lowercase(Locale.US).orEmpty()

                // Only interfaces whose names contain these substrings are used, e.g. "wlan0" and
                // "eth0" pass while "lo" or "rmnet0" are skipped; the first valid match wins, so
                // enumeration order decides between Wi-Fi and Ethernet.
                if (!name.contains("wlan") && !name.contains("wifi") && !name.contains("eth")) {
                    continue
                }

                val bytes = networkInterface.hardwareAddress
                if (bytes == null || bytes.isEmpty()) continue

                // Masking with 0xFF keeps negative bytes to two hex digits, e.g. byte -1 becomes
                // "FF" rather than "FFFFFFFF".
                val mac = bytes.joinToString(":") { byte ->
                    "%02X".format(byte.toInt() and 0xFF)
                }

                // Only a six-byte address gives the 17-character pattern isValidMac accepts; other
                // lengths move on to the next interface.
                if (isValidMac(mac)) {
                    saveRealMac(context, mac)
                    return mac.uppercase(Locale.US)
                }
            }

            null
        } catch (_: Exception) {
            null
        }
    }

    @Suppress("DEPRECATION")
    private fun getMacFromWifiManager(context: Context): String? {
        return try {
            val wifiManager =
                context.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager

            // On recent Android versions this deprecated field usually returns 02:00:00:00:00:00,
            // which isValidMac rejects.
            val mac = wifiManager?.connectionInfo?.macAddress

            if (isValidMac(mac)) {
                // isValidMac returns false for null, so mac is non-null on this branch.
                saveRealMac(context, mac!!)
                mac.uppercase(Locale.US)
            } else {
                null
            }
        } catch (_: Exception) {
            null
        }
    }

    private fun saveRealMac(context: Context, mac: String) {
        if (!isValidMac(mac)) return

        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_REAL_MAC, mac.uppercase(Locale.US))
            .apply()
    }

    private fun getSavedRealMac(context: Context): String? {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getString(KEY_REAL_MAC, null)
    }

    private fun getStableGeneratedMac(context: Context): String {
        // The fixed suffix is appended, so the result changes only when StableDeviceId changes.
        val stableInput = StableDeviceId.get(context) + "|ONLINE_TV_STABLE_MAC_V1"
        val digest = MessageDigest.getInstance("SHA-256").digest(stableInput.toByteArray())

        // The first six digest bytes become the address, and the step below clears bit 0 and sets
        // bit 1 of the first byte, e.g. 0x41 becomes 0x42.
        val bytes = digest.copyOfRange(0, 6)

        // Locally administered + unicast, jasno odvojeno od prave hardware MAC adrese.
        bytes[0] = ((bytes[0].toInt() and 0xFE) or 0x02).toByte()

        val generated = bytes.joinToString(":") { byte ->
            "%02X".format(byte.toInt() and 0xFF)
        }

        // This is written under its own key, and getSavedRealMac reads only the real-MAC key, so a
        // generated address is never returned as a real one.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_FAKE_MAC, generated)
            .apply()

        return generated
    }

    fun getConnectionType(context: Context): String {
        return try {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val network = cm.activeNetwork ?: return "NEMA VEZE"
            val cap = cm.getNetworkCapabilities(network) ?: return "NEMA VEZE"

            when {
                // Wi-Fi is checked first, so a network that reports both Wi-Fi and cellular is
                // labelled Wi-Fi.
                cap.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "WI-FI"
                cap.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ETHERNET"
                cap.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "MOBILNA MREŽA"
                else -> "MREŽA"
            }
        } catch (_: Exception) {
            "NEPOZNATO"
        }
    }

    /**
     * Null and blank input, the all-zero address and the 02:00:00:00:00:00 placeholder are
     * rejected. Input is uppercased first, so lowercase hex passes, but dash separators fail the
     * regex.
     */
    private fun isValidMac(mac: String?): Boolean {
        if (mac.isNullOrBlank()) return false

        val normalized = mac.uppercase()

        if (normalized == "02:00:00:00:00:00") return false
        if (normalized == "00:00:00:00:00:00") return false

        return normalized.matches(Regex("^([0-9A-F]{2}:){5}[0-9A-F]{2}$"))
    }
}
