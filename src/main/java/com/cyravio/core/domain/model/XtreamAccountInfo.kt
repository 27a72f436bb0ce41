/*
 * Immutable holder for an Xtream account's status, connection limits, dates and server address.
 */
package com.cyravio.core.domain.model

/**
 * Dates and server URL stay as nullable, unparsed strings.
 */
data class XtreamAccountInfo(
    val username: String,
    val status: String,
    val expirationDate: String?,
    val isUnlimited: Boolean,
    val maxConnections: Int,
    val activeConnections: Int,
    val createdAt: String?,
    val serverUrl: String?
)
