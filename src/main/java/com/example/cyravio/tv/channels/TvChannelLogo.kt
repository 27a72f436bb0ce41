/*
 * Draws a 42dp rounded channel tile that shows a logo bitmap fetched from a URL, or a TV icon
 * while nothing is loaded or when loading fails. A cached bitmap is read synchronously as the
 * first value; then a produceState coroutine keyed on the URL trims it, checks TvChannelLogoCache
 * again and otherwise downloads on the IO dispatcher, storing only decoded bitmaps. Selection
 * changes the background tint and icon colour.
 */
package com.example.cyravio.tv.channels

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Tv
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Composable
fun TvChannelLogo(
    logoUrl: String?,
    selected: Boolean
) {
    // Seeding the state from the cache lets a known logo appear on the first frame instead of the
    // icon; this lookup uses the untrimmed URL.
    val cached = logoUrl?.let(TvChannelLogoCache::get)
    // Keying on logoUrl restarts the producer when the URL changes, while recompositions with the
    // same URL keep the loaded bitmap.
    val logo by produceState<Bitmap?>(initialValue = cached, key1 = logoUrl) {
        // A whitespace-only URL such as "  " trims to empty and becomes null, so the icon is
        // shown.
        val cleanUrl = logoUrl?.trim()?.takeIf { it.isNotEmpty() }
        if (cleanUrl == null) {
            value = null
            return@produceState
        }

        TvChannelLogoCache.get(cleanUrl)?.let {
            value = it
            return@produceState
        }

        // Download the logo off the main thread and cache it on success.
        value = withContext(Dispatchers.IO) {
            var connection: HttpURLConnection? = null
            try {
                connection = (URL(cleanUrl).openConnection() as HttpURLConnection).apply {
                    connectTimeout = 6_000
                    readTimeout = 6_000
                    instanceFollowRedirects = true
                    doInput = true
                }

                connection.connect()
                // Any final status outside 2xx, such as 404, yields null and the icon.
                if (connection.responseCode !in 200..299) {
                    connection.disconnect()
                    return@withContext null
                }

                // decodeStream returns null for bytes it cannot decode, so nothing is cached and
                // the icon is kept.
                val bitmap = connection.inputStream.use { input ->
                    BitmapFactory.decodeStream(input)
                }

                connection.disconnect()

                if (bitmap != null) {
                    TvChannelLogoCache.put(cleanUrl, bitmap)
                }

                bitmap
            } catch (_: Exception) {
                // Malformed URLs, non-HTTP schemes failing the cast, and timeouts all fall back to
                // the icon, and an opened connection is let go.
                connection?.disconnect()
                null
            }
        }
    }

    Box(
        modifier = Modifier
            .size(42.dp)
            .clip(RoundedCornerShape(10.dp))
            .background(
                if (selected) {
                    TvChannelOrange.copy(alpha = 0.22f)
                } else {
                    TvChannelOrange.copy(alpha = 0.08f)
                }
            ),
        contentAlignment = Alignment.Center
    ) {
        // Copying the delegated state into a local lets the null check smart-cast it.
        val image = logo
        if (image != null) {
            Image(
                bitmap = image.asImageBitmap(),
                contentDescription = null,
                modifier = Modifier.size(38.dp),
                contentScale = ContentScale.Fit
            )
        } else {
            Icon(
                imageVector = Icons.Default.Tv,
                contentDescription = null,
                modifier = Modifier.size(24.dp),
                tint = if (selected) Color.White else TvChannelOrangeBright
            )
        }
    }
}
