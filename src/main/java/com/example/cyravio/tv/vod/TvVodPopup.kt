package com.example.cyravio.tv.vod

/** The type of settings popup currently open. [NONE] means none is open. */
internal enum class TvVodPopup { NONE, AUDIO, SUBTITLES }
