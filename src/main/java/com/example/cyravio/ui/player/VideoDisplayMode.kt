/*
 * Three display modes; declaration order fixes each value's ordinal.
 */
package com.example.cyravio.ui.player

enum class VideoDisplayMode {
    FIT,
    FILL,
    ZOOM
}
