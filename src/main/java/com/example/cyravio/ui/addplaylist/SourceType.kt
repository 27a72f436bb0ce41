/*
 * Enumerates the two playlist source kinds, M3U and XTREAM.
 */
package com.example.cyravio.ui.addplaylist

// ── Dati ─────────────────────────────────────────────────────
enum class SourceType {
    M3U,
    XTREAM
}
