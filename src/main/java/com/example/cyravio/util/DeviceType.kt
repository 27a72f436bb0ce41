/*
 * Classifies the running device by its UI mode: television mode counts as Android TV, and every
 * other mode, watch or car included, counts as mobile.
 */
package com.example.cyravio.util

import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration

object DeviceType {

    fun isAndroidTv(context: Context): Boolean {
        val uiModeManager =
            context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager

        return uiModeManager.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION
    }

    fun isMobile(context: Context): Boolean {
        return !isAndroidTv(context)
    }
}
