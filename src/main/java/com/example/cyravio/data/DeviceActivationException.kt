/*
 * Carries a user-facing message for activation replies that cannot be used.
 */
package com.example.cyravio.data

class DeviceActivationException(message: String) : Exception(message)
