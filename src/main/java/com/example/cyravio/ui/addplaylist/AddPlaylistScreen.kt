/*
 * Collects a playlist source from the user, either one M3U URL or an Xtream Codes server, user
 * name and password, and hands it to the caller as a PlaylistSource. The chosen source type and
 * all four inputs are kept in remembered state inside the composable. The segmented row sets the
 * type, and the type decides both which fields are shown and which PlaylistSource the main button
 * builds. That button is enabled only while every field of the current type is non-blank. A
 * separate button calls onTestListClick whatever the form holds.
 */
package com.example.cyravio.ui.addplaylist

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.cyravio.core.domain.model.PlaylistSource

/**
 * Ekran za unos izvora liste kanala (M3U URL, Xtream server/username/password).
 * Koristi segmentirani izbor (M3U / Xtream Codes) i dugme za demo listu.
 *
 * @param onSourceReady Poziva se kad je korisnik kliknuo "Učitaj listu" ili "Prijavi se" — emituje [PlaylistSource].
 * @param onTestListClick Poziva se klikom na dugme za demo M3U listu.
 */
@Composable
fun AddPlaylistScreen(
    onSourceReady: (PlaylistSource) -> Unit,
    onTestListClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Starts on the M3U tab. Plain remember (not rememberSaveable) keeps these values across
    // recompositions but loses them on a configuration change such as rotation.
    var type by remember { mutableStateOf(SourceType.M3U) }
    var m3uUrl by remember { mutableStateOf("") }
    var xtreamServer by remember { mutableStateOf("") }
    var xtreamUser by remember { mutableStateOf("") }
    var xtreamPassword by remember { mutableStateOf("") }

    Column(
        modifier
            .fillMaxWidth()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        Text(
            text = "Dodaj listu kanala",
            style = MaterialTheme.typography.headlineSmall,
        )

        // The index and count passed to itemShape give the first and last segment their rounded
        // outer corners, so count must equal the number of buttons in this row.
        SingleChoiceSegmentedButtonRow(Modifier.fillMaxWidth()) {
            SegmentedButton(
                selected = type == SourceType.M3U,
                onClick = { type = SourceType.M3U },
                shape = SegmentedButtonDefaults.itemShape(index = 0, count = 2),
                label = { Text("M3U link") },
            )
            SegmentedButton(
                selected = type == SourceType.XTREAM,
                onClick = { type = SourceType.XTREAM },
                shape = SegmentedButtonDefaults.itemShape(index = 1, count = 2),
                label = { Text("Xtream Codes") },
            )
        }

        // Switching tabs hides the other type's fields but does not clear them, so text typed
        // earlier is still there when the user switches back.
        when (type) {
            SourceType.M3U -> OutlinedTextField(
                value = m3uUrl,
                onValueChange = { m3uUrl = it },
                label = { Text("M3U URL") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            SourceType.XTREAM -> {
                OutlinedTextField(
                    value = xtreamServer,
                    onValueChange = { xtreamServer = it },
                    label = { Text("Server") },
                    placeholder = { Text("https://host:port") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                OutlinedTextField(
                    value = xtreamUser,
                    onValueChange = { xtreamUser = it },
                    label = { Text("Korisničko ime") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                OutlinedTextField(
                    value = xtreamPassword,
                    onValueChange = { xtreamPassword = it },
                    label = { Text("Šifra") },
                    singleLine = true,
                    visualTransformation = PasswordVisualTransformation(),
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }


        // Recomputed on every recomposition. isNotBlank keeps the button disabled for
        // whitespace-only input such as "   ", so the trimmed values sent below are never empty.
        val canContinue = when (type) {
            SourceType.M3U -> m3uUrl.isNotBlank()
            SourceType.XTREAM ->
                xtreamServer.isNotBlank() && xtreamUser.isNotBlank() && xtreamPassword.isNotBlank()
        }

        Button(
            onClick = {
                when (type) {
                    SourceType.M3U -> onSourceReady(PlaylistSource.M3uUrl(m3uUrl.trim()))
                    SourceType.XTREAM -> onSourceReady(
                        PlaylistSource.XtreamCodes(
                            xtreamServer.trim().trimEnd('/'),
                            xtreamUser.trim(),
                            xtreamPassword.trim(),
                        ),
                    )
                }
            },
            enabled = canContinue,
            modifier = Modifier.fillMaxWidth(),
        ) {
            // The label follows the selected type, matching which PlaylistSource the click will
            // emit.
            Text(if (type == SourceType.XTREAM) "Prijavi se" else "Učitaj listu")
        }

        // Not tied to canContinue, so it stays enabled even while the form is empty.
        Button(
            onClick = onTestListClick,
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text("Test playlist (demo M3U)")
        }
    }
}
