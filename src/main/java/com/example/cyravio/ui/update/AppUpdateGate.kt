/*
 * Wraps the app's content in a full-screen box and overlays an update dialog once a background
 * check reports a newer version. On first composition, a launched effect reads the installed
 * version code, passes it to the client and stores the result only when an update is available.
 * Optional updates can be dismissed for their version code, while required ones stay shown. A
 * failed check leaves only the content visible.
 */
package com.example.cyravio.ui.update

import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.example.cyravio.data.AppUpdateClient
import com.example.cyravio.data.AppUpdateResult

@Composable
fun AppUpdateGate(content: @Composable () -> Unit) {
    val context = LocalContext.current
    val client = remember { AppUpdateClient() }
    var availableUpdate by remember { mutableStateOf<AppUpdateResult?>(null) }
    // Remembers which optional version was postponed; it lives only while this composable stays in
    // composition.
    var dismissedVersionCode by remember { mutableStateOf<Long?>(null) }

    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        content()
        availableUpdate?.let { update ->
            val hideOptional = !update.required && dismissedVersionCode == update.versionCode
            if (!hideOptional) {
                AppUpdateDialog(
                    update = update,
                    onLater = {
                        if (!update.required) dismissedVersionCode = update.versionCode
                    },
                )
            }
        }
    }

    // Keyed on Unit, so the check runs once per entry into composition, not on recomposition.
    LaunchedEffect(Unit) {
        try {
            val packageManager = context.packageManager
            val packageName = context.packageName
            val currentVersionCode = getCurrentVersionCode(packageManager, packageName)
            val result = client.checkUpdate(currentVersionCode)
            availableUpdate = if (result.updateAvailable) result else null
        } catch (e: Exception) {
            // A failed update check is silently ignored.
        }
    }
}

private fun getCurrentVersionCode(
    packageManager: PackageManager,
    packageName: String,
): Long {
    val packageInfo: PackageInfo = packageManager.getPackageInfo(packageName, 0)
    // longVersionCode exists from API 28; older devices fall back to the int versionCode, widened
    // to Long.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        packageInfo.longVersionCode
    } else {
        @Suppress("DEPRECATION")
        packageInfo.versionCode.toLong()
    }
}
