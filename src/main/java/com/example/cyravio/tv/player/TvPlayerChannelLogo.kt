/*
 * Shows a channel logo inside a 72dp rounded, orange-tinted box, and falls back to a TV icon when
 * there is no logo. The shared TvChannelLogoCache supplies the first frame. A produceState
 * coroutine keyed on the URL then trims the URL, checks the cache again and otherwise downloads
 * the image over HttpURLConnection on the IO dispatcher. A decoded bitmap is put into the cache,
 * and any failure leaves the value null.
 */
package com.example.cyravio.tv.player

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
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import com.example.cyravio.tv.channels.TvChannelLogoCache
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Composable
fun TvPlayerChannelLogo(logoUrl: String?) {
    // The cache is read synchronously so a logo fetched before appears on the first frame. This
    // lookup uses the raw URL, while the producer below uses the trimmed one.
    val cachedBitmap = logoUrl?.let { TvChannelLogoCache.get(it) }

    // Because the state is keyed on logoUrl, a different URL cancels the running fetch and starts
    // a new one.
    val bitmap by produceState<Bitmap?>(
        initialValue = cachedBitmap,
        key1 = logoUrl
    ) {
        // A URL of only spaces, such as "  ", becomes null and is treated as having no logo.
        val cleanUrl = logoUrl?.trim()?.takeIf { it.isNotEmpty() }

        if (cleanUrl == null) {
            value = null
            return@produceState
        }

        // Checking the cache again catches a logo stored under the trimmed key, or one cached
        // after the first composition.
        TvChannelLogoCache.get(cleanUrl)?.let { cached ->
            value = cached
            return@produceState
        }

        // Not cached yet: download and decode the logo off the main thread
        value = withContext(Dispatchers.IO) {
            var connection: HttpURLConnection? = null
            try {
                connection = URL(cleanUrl).openConnection() as HttpURLConnection

                connection.apply {
                    // Connecting and reading are each limited to 6000 ms, so a stalled host ends
                    // in the icon.
                    connectTimeout = 6000
                    readTimeout = 6000
                    instanceFollowRedirects = true
                    doInput = true
                    connect()
                }

                val statusCode = connection.responseCode

                // Only 2xx responses are decoded. A 404, for example, returns null and shows the
                // icon.
                if (statusCode !in 200..299) {
                    connection.disconnect()
                    return@withContext null
                }

                // decodeStream returns null for bytes it cannot decode, and use closes the stream.
                val decodedBitmap = connection.inputStream.use { input ->
                    BitmapFactory.decodeStream(input)
                }

                connection.disconnect()

                // Only successful decodes are cached, so a failed URL is fetched again the next
                // time the producer runs for it.
                decodedBitmap?.also {
                    TvChannelLogoCache.put(cleanUrl, it)
                }
            } catch (_: Exception) {
                // A malformed URL, a timeout or an I/O error falls back to the icon, and an opened
                // connection is let go.
                connection?.disconnect()
                null
            }
        }
    }

    Box(
        modifier = Modifier
            .size(72.dp)
            .clip(RoundedCornerShape(14.dp))
            .background(TvPlayerOrange.copy(alpha = 0.14f)),
        contentAlignment = Alignment.Center
    ) {
        // A null value covers three cases: no URL, a failed fetch, and a download that is still
        // running.
        if (bitmap != null) {
            Image(
                bitmap = bitmap!!.asImageBitmap(),
                contentDescription = null,
                modifier = Modifier.size(64.dp),
                contentScale = ContentScale.Fit
            )
        } else {
            Icon(
                imageVector = Icons.Default.Tv,
                contentDescription = null,
                modifier = Modifier.size(38.dp),
                tint = TvPlayerOrangeBright
            )
        }
    }
}
