/*
 * Shows a full-screen dimmed card that offers the update described by an AppUpdateResult and lets
 * the user download and install it, or postpone it when the update is not required. Three
 * remembered values drive what the card shows: a downloading flag, a progress percent and an error
 * text. They change only through the click handler and the onStart, onProgress and onError
 * callbacks given to ApkUpdateInstaller.downloadAndInstall, so the card redraws as those callbacks
 * fire. Closing the dialog is left to the caller through onLater.
 */
package com.example.cyravio.ui.update

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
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
import com.example.cyravio.data.ApkUpdateInstaller
import com.example.cyravio.data.AppUpdateResult

/**
 * Colors are ARGB values whose leading FF makes them fully opaque. TextWhite alone is internal, so
 * it is visible across the module, while the rest are private to this file.
 */
private val Orange = Color(0xFFFF6500)
private val CardBackground = Color(0xFF101214)
/**
 * Black at 82 percent alpha dims whatever lies behind the overlay while leaving it faintly
 * visible.
 */
private val OverlayBackground = Color.Black.copy(alpha = 0.82f)
internal val TextWhite = Color(0xFFF5F5F5)
private val TextGray = Color(0xFFAAAAAA)
private val ErrorRed = Color(0xFFFF6B6B)

@Composable
fun AppUpdateDialog(
    update: AppUpdateResult,
    onLater: () -> Unit
) {
    val context = LocalContext.current

    // This becomes true only when the installer calls onStart, not on the click itself. onError is
    // the only path shown that sets it back to false.
    var downloading by remember {
        mutableStateOf(false)
    }

    // The value is read as a percent, so the indicator maps 45 to 0.45 and the labels show "45%".
    var downloadProgress by remember {
        mutableIntStateOf(0)
    }

    // A null or blank value hides the error block.
    var errorMessage by remember {
        mutableStateOf<String?>(null)
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(OverlayBackground),
        contentAlignment = Alignment.Center
    ) {
        // The modifier order matters here. The first 24dp padding acts as an outer margin before
        // the background is drawn. The width is capped at 520dp and fills up to that cap. The
        // second padding insets the content inside the rounded card.
        Column(
            modifier = Modifier
                .padding(24.dp)
                .widthIn(max = 520.dp)
                .fillMaxWidth()
                .background(
                    color = CardBackground,
                    shape = RoundedCornerShape(22.dp)
                )
                .padding(horizontal = 28.dp, vertical = 30.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            Text(
                text = "DOSTUPNO JE AŽURIRANJE",
                color = Orange,
                fontSize = 22.sp,
                fontWeight = FontWeight.ExtraBold,
                textAlign = TextAlign.Center
            )

            Spacer(modifier = Modifier.height(12.dp))

            Text(
                text = "Nova verzija: ${update.versionName}",
                color = TextWhite,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )

            Spacer(modifier = Modifier.height(14.dp))

            // A blank message skips both the text and its spacer.
            if (!update.message.isNullOrBlank()) {
                Text(
                    text = update.message,
                    color = TextGray,
                    style = MaterialTheme.typography.bodyMedium,
                    textAlign = TextAlign.Center
                )

                Spacer(modifier = Modifier.height(22.dp))
            }

            // The progress text, the bar and their spacers appear only while a download is
            // running.
            if (downloading) {
                Text(
                    text = "Preuzimanje ažuriranja... $downloadProgress%",
                    color = Orange,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center
                )

                Spacer(modifier = Modifier.height(10.dp))

                // The lambda form of progress reads the state when the bar draws.
                LinearProgressIndicator(
                    progress = { downloadProgress / 100f },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(8.dp),
                    color = Orange,
                    trackColor = Color(0xFF2A2A2A)
                )

                Spacer(modifier = Modifier.height(18.dp))
            }

            // The !! is needed because a delegated var cannot be smart-cast, and the null or blank
            // check on this line guards it.
            if (!errorMessage.isNullOrBlank()) {
                Text(
                    text = errorMessage!!,
                    color = ErrorRed,
                    fontSize = 13.sp,
                    textAlign = TextAlign.Center
                )

                Spacer(modifier = Modifier.height(18.dp))
            }

            // The handler is keyed on context and update, so it is rebuilt when either changes.
            // Before each attempt it clears any earlier error and resets progress to 0, so a retry
            // after a failure starts clean.
            val downloadAndInstall = remember(
                context,
                update
            ) {
                {
                    if (update.downloadUrl.isNotBlank()) {
                        errorMessage = null
                        downloadProgress = 0

                        ApkUpdateInstaller.downloadAndInstall(
                            context = context,
                            apkUrl = update.downloadUrl,
                            onStart = {
                                downloading = true
                                downloadProgress = 0
                            },
                            onProgress = { progress ->
                                downloadProgress = progress
                            },
                            onError = { error ->
                                downloading = false
                                errorMessage = error
                            }
                        )
                    } else {
                        // With a blank URL the installer is never called, downloading stays false
                        // and only this message appears.
                        errorMessage = "Link za ažuriranje nije dostupan."
                    }
                }
            }

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top
            ) {
                // A required update hides the Later button, and the install button's weight of 1f
                // then fills the whole row.
                if (!update.required) {
                    Button(
                        onClick = { onLater() },
                        modifier = Modifier.weight(1f),
                        enabled = !downloading,
                        colors = ButtonDefaults.buttonColors(
                            containerColor = Color(0xFF2A2A2A)
                        ),
                        content = AppUpdateDialogButtonContents.laterButtonContent
                    )
                }

                // Both buttons are disabled while downloading, so a second download cannot start
                // until onError clears the flag.
                Button(
                    onClick = downloadAndInstall,
                    modifier = Modifier.weight(1f),
                    enabled = !downloading,
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Orange
                    )
                ) {
                    // The label shows the live percent while a download runs, for example "45%",
                    // and otherwise shows the action text.
                    Text(
                        text = if (downloading) {
                            "$downloadProgress%"
                        } else {
                            "AŽURIRAJ"
                        },
                        color = Color.Black,
                        fontWeight = FontWeight.ExtraBold
                    )
                }
            }

            // The note about a required update sits below the buttons and appears only in the case
            // where the Later button is hidden.
            if (update.required) {
                Spacer(modifier = Modifier.height(16.dp))

                Text(
                    text = "Ovo ažuriranje je obavezno.",
                    color = TextGray,
                    fontSize = 13.sp,
                    textAlign = TextAlign.Center
                )
            }
        }
    }
}
