package com.cyravio.core.domain.model

/**
 * M3U filmler için altyazı / ses listesi (Track)
 */
data class VodTrack(
    val language: String? = null, // Örn: "tur", "eng"
    val name: String? = null, // Örn: "Türkçe Ses", "İngilizce Altyazı"
    val url: String? = null, // Farklı bir M3U altyazı harici linkiyse
    val isSubtitle: Boolean = false
)
