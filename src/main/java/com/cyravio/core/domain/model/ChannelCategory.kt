package com.cyravio.core.domain.model

data class ChannelCategory(
    val id: String,
    val name: String
)
