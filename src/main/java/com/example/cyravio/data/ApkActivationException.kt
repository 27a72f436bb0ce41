/*
 * Carries a user-facing message for any failed activation request step.
 */
package com.example.cyravio.data

class ApkActivationException(message: String) : Exception(message)
