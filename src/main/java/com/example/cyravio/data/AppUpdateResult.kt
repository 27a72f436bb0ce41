/*
 * Outcome of one update check, as returned to callers of checkUpdate.
 */
package com.example.cyravio.data

data class AppUpdateResult(
    val updateAvailable: Boolean,
    val versionCode: Long,
    val versionName: String,
    val required: Boolean,
    val downloadUrl: String,
    val message: String?
)
