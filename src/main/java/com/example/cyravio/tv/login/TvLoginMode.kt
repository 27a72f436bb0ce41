/*
 * Enumerates the two login modes, XTREAM and DEVICE.
 */
package com.example.cyravio.tv.login

enum class TvLoginMode { XTREAM, DEVICE }
