package com.example.cyravio.tv

import android.view.KeyEvent as NativeKeyEvent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.onPreviewKeyEvent

/**
 * Makes the element focusable and clickable, and fires [onClick] when DPAD center,
 * Enter or numpad Enter is released on a TV remote. Those keys are consumed while enabled.
 */
fun Modifier.tvRemoteClickable(
    enabled: Boolean = true,
    onClick: () -> Unit
): Modifier = onPreviewKeyEvent { keyEvent ->
    val nativeEvent: NativeKeyEvent = keyEvent.nativeKeyEvent
    val isCenter =
        nativeEvent.keyCode == NativeKeyEvent.KEYCODE_DPAD_CENTER ||
            nativeEvent.keyCode == NativeKeyEvent.KEYCODE_ENTER ||
            nativeEvent.keyCode == NativeKeyEvent.KEYCODE_NUMPAD_ENTER
    if (enabled && isCenter) {
        // onClick fires only on key release. The down event is consumed too, so clickable never
        // handles these keys itself and cannot click a second time.
        if (nativeEvent.action == NativeKeyEvent.ACTION_UP) {
            onClick()
        }
        true
    } else {
        // Other keys, and all keys while disabled, pass through, so DPAD focus movement still
        // works.
        false
    }
}.clickable(
    enabled = enabled,
    onClick = onClick
).focusable(enabled = enabled)
