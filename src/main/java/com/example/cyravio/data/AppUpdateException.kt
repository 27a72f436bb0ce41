/*
 * Signals a failed update check and carries a readable reason.
 */
package com.example.cyravio.data

class AppUpdateException(message: String): Exception(message)
