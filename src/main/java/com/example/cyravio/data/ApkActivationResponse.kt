/*
 * Decoded server reply, where absent fields default to false or null.
 */
package com.example.cyravio.data

import kotlinx.serialization.Serializable

@Serializable
data class ApkActivationResponse(
    val success: Boolean = false,
    val code: String? = null,
    val activated: Boolean = false
)
