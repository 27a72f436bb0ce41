/*
 * Blocks the app behind a full-screen overlay until a server reports this device as activated,
 * then records that in shared preferences. ApkActivationGate always composes the wrapped content
 * and draws the activation card over it while the activated state is false. A LaunchedEffect
 * registers the device token with ApkActivationClient to get a code that is shown to the user,
 * then polls every two seconds. Once a response says activated, saveActivation stores the flag and
 * the token, and later launches compare against these to skip the gate.
 */
package com.example.cyravio.ui.activation

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.cyravio.data.ApkActivationClient
import com.example.cyravio.data.ApkDeviceTokenManager
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * The overlay's 0.82 alpha leaves the underlying content faintly visible behind the card.
 */
private val Orange = Color(0xFFFF6500)
private val BackgroundOverlay = Color.Black.copy(alpha = 0.82f)
private val CardBackground = Color(0xFF101214)
private val TextWhite = Color(0xFFF5F5F5)
private val TextGray = Color(0xFFAAAAAA)
private val ErrorRed = Color(0xFFFF5A5A)

@Composable
fun ApkActivationGate(content: @Composable () -> Unit) {
    val context = LocalContext.current
    val sharedPreferences = remember(context) {
        context.getSharedPreferences("apk_activation", Context.MODE_PRIVATE)
    }
    val deviceToken = remember(context) { ApkDeviceTokenManager.getDeviceToken(context) }
    // Counts as activated only if the stored flag is true and the stored token equals the current
    // one. For example, a flag saved for token A reads as not activated when the device now yields
    // token B, so the gate shows again.
    val alreadyActivated = remember(sharedPreferences, deviceToken) {
        sharedPreferences.getBoolean("activated", false) &&
            sharedPreferences.getString("activated_device_token", null) == deviceToken
    }
    // These states are keyed on deviceToken, so a different token resets them to fresh values
    // derived from alreadyActivated.
    var activated by remember(deviceToken) { mutableStateOf(alreadyActivated) }
    var activationCode by remember(deviceToken) { mutableStateOf<String?>(null) }
    // Starts true when not yet activated, so the spinner appears on the first frame before the
    // effect has run.
    var isLoading by remember(deviceToken) { mutableStateOf(!alreadyActivated) }
    var errorMessage by remember(deviceToken) { mutableStateOf<String?>(null) }
    val client = remember { ApkActivationClient() }

    Box(modifier = Modifier.fillMaxSize()) {
        // Content is composed at all times; the gate only layers the overlay above it.
        content()

        if (!activated) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(BackgroundOverlay),
                contentAlignment = Alignment.Center,
            ) {
                Column(
                    modifier = Modifier
                        .padding(24.dp)
                        .widthIn(max = 500.dp)
                        .fillMaxWidth()
                        .background(CardBackground, RoundedCornerShape(22.dp))
                        .padding(horizontal = 28.dp, vertical = 30.dp),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(
                        text = "APK NIJE AKTIVIRAN",
                        color = Orange,
                        fontSize = 22.sp,
                        fontWeight = FontWeight.ExtraBold,
                        textAlign = TextAlign.Center,
                    )

                    Spacer(modifier = Modifier.height(12.dp))

                    Text(
                        text = "Pošalji ovaj kod administratoru",
                        color = TextGray,
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.bodyMedium,
                    )

                    Spacer(modifier = Modifier.height(24.dp))

                    // The code takes precedence over the spinner. Once a code has been received,
                    // errors never clear it, so it stays visible while they show below it.
                    if (!activationCode.isNullOrBlank()) {
                        Text(
                            text = activationCode.orEmpty(),
                            color = TextWhite,
                            fontSize = 42.sp,
                            fontWeight = FontWeight.Black,
                            letterSpacing = 7.sp,
                            textAlign = TextAlign.Center,
                        )
                    } else if (isLoading) {
                        CircularProgressIndicator(color = Orange)
                    }

                    Spacer(modifier = Modifier.height(24.dp))

                    if (!errorMessage.isNullOrBlank()) {
                        Text(
                            text = errorMessage.orEmpty(),
                            color = ErrorRed,
                            fontSize = 14.sp,
                            textAlign = TextAlign.Center,
                        )
                    } else {
                        // With no error, this line tells apart waiting for activation (a code is
                        // shown) from still reaching the server (no code yet).
                        Text(
                            text = if (!activationCode.isNullOrBlank()) {
                                "Čeka se aktivacija..."
                            } else {
                                "Povezivanje sa serverom..."
                            },
                            color = TextGray,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Medium,
                            textAlign = TextAlign.Center,
                        )
                    }
                }
            }
        }
    }

    // Activated is also a key, so when it flips to true the effect restarts and exits at the next
    // line, which ends any polling.
    LaunchedEffect(deviceToken, activated) {
        if (activated) return@LaunchedEffect

        isLoading = true
        errorMessage = null

        try {
            // A failure in this first attempt is reported and then falls through to the polling
            // loop rather than ending the effect.
            val result = client.register(deviceToken)
            activationCode = result.code
            errorMessage = null

            if (result.activated) {
                saveActivation(context, deviceToken)
                activated = true
                isLoading = false
                return@LaunchedEffect
            }

            isLoading = false
        } catch (error: Exception) {
            isLoading = false
            // Uses the exception's message when it has non-blank text, otherwise a fixed fallback.
            errorMessage = error.message?.takeIf { it.isNotBlank() }
                ?: "Nije moguće povezivanje sa serverom."
        }

        // Poll until the server reports this device as activated.
        while (isActive && !activated) {
            delay(2_000)
            try {
                // If no code exists yet, for example because the first register call threw,
                // register is retried on each tick. When it returns a code without activation, the
                // block below checks status in the same tick.
                if (activationCode.isNullOrBlank()) {
                    val result = client.register(deviceToken)
                    activationCode = result.code
                    errorMessage = null
                    if (result.activated) {
                        saveActivation(context, deviceToken)
                        activated = true
                        return@LaunchedEffect
                    }
                }
                if (!activationCode.isNullOrBlank()) {
                    // With a code present, only the status is checked, and activationCode is not
                    // refreshed from this result.
                    val result = client.checkStatus(deviceToken)
                    errorMessage = null
                    if (result.activated) {
                        saveActivation(context, deviceToken)
                        activated = true
                        return@LaunchedEffect
                    }
                }
            } catch (error: Exception) {
                // Errors keep the loop running; the next successful call clears this message.
                errorMessage = error.message?.takeIf { it.isNotBlank() }
                    ?: "Čeka se veza sa serverom..."
            }
        }
    }
}

/**
 * Uses the same preferences file and keys that ApkActivationGate reads, so renaming either side
 * makes stored activations invisible. apply updates memory at once and writes to disk
 * asynchronously.
 */
private fun saveActivation(context: Context, deviceToken: String) {
    context.getSharedPreferences("apk_activation", Context.MODE_PRIVATE)
        .edit()
        .putBoolean("activated", true)
        .putString("activated_device_token", deviceToken)
        .apply()
}
