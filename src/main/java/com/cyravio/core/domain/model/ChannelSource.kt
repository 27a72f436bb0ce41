package com.cyravio.core.domain.model

enum class ChannelSource {
    M3U,
    XTREAM_CODES
}
