package com.example.cyravio.tv.channels

import android.graphics.Bitmap
import android.util.LruCache

/**
 * Channel logos already downloaded, kept in memory for the life of the process and keyed by URL;
 * the least recently used ones go first once 100 are held.
 */
object TvChannelLogoCache {
    private val cache = LruCache<String, Bitmap>(100)

    fun get(url: String): Bitmap? = cache.get(url)

    fun put(url: String, bitmap: Bitmap) {
        cache.put(url, bitmap)
    }
}
