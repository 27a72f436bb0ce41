package com.example.cyravio.data

/**
 * What ApkActivationClient returns; code is the activation code the server shows, if any.
 */
data class ApkActivationResult(
    val success: Boolean,
    val code: String?,
    val activated: Boolean
)
