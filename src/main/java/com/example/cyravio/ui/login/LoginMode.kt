/*
 * Lists the two login choices, XTREAM and DEVICE.
 */
package com.example.cyravio.ui.login

enum class LoginMode {
    XTREAM,
    DEVICE
}
