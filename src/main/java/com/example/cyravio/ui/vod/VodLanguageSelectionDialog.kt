/*
 * Shows a modal dialog where the user picks one audio track and, optionally, one subtitle track
 * for a video-on-demand item, then passes both choices to onStart. The two selections live in
 * local Compose state. Each option row is drawn by a shared stateless composable, and row labels
 * come from a track extension that joins the trimmed track name with a localized language name.
 * Cancel and back press go to onDismiss. Taps outside the dialog are ignored, and pressing Start
 * does not close the dialog on its own.
 */
package com.example.cyravio.ui.vod

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.cyravio.core.domain.model.VodTrack

@Composable
fun VodLanguageSelectionDialog(
    title: String,
    audioTracks: List<VodTrack>,
    subtitleTracks: List<VodTrack>,
    onStart: (VodTrack?, VodTrack?) -> Unit,
    onDismiss: () -> Unit,
) {
    // Keyed on the list, so a new audioTracks value resets the choice to its first entry. An empty
    // list yields null, which onStart can then receive as the audio choice.
    var selectedAudio by remember(audioTracks) { mutableStateOf(audioTracks.firstOrNull()) }
    // Subtitles start as off (null) and reset to off whenever the subtitle list changes.
    var selectedSubtitle by remember(subtitleTracks) { mutableStateOf<VodTrack?>(null) }

    // Clicks outside are disabled so a stray tap cannot throw away the selection. Back press still
    // dismisses through onDismiss.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            dismissOnBackPress = true,
            dismissOnClickOutside = false,
        ),
    ) {
        Surface(
            modifier = Modifier.fillMaxWidth(0.9f),
            shape = RoundedCornerShape(20.dp),
            color = Color(0xFF11161C),
        ) {
            Column(
                modifier = Modifier.padding(20.dp),
            ) {
                Text(
                    text = title,
                    color = Color.White,
                    style = MaterialTheme.typography.titleLarge,
                )

                Spacer(modifier = Modifier.height(20.dp))
                Text(
                    text = "Audio",
                    color = Color(0xFFFF7A00),
                    style = MaterialTheme.typography.titleMedium,
                )

                Spacer(modifier = Modifier.height(8.dp))
                if (audioTracks.isEmpty()) {
                    Text(
                        text = "Nije dostupno",
                        color = Color(0xFF9DA5AD),
                        style = MaterialTheme.typography.bodyMedium,
                    )
                } else {
                    // A row is highlighted when the track equals selectedAudio, so the marker
                    // follows the state set in onClick on the next recomposition.
                    audioTracks.forEach { track ->
                        VodTrackChoice(
                            title = track.trackDisplayName(),
                            selected = selectedAudio == track,
                            onClick = { selectedAudio = track },
                        )
                        Spacer(modifier = Modifier.height(6.dp))
                    }
                }

                Spacer(modifier = Modifier.height(18.dp))
                Text(
                    text = "Titlovi",
                    color = Color(0xFFFF7A00),
                    style = MaterialTheme.typography.titleMedium,
                )

                Spacer(modifier = Modifier.height(8.dp))
                // The "off" row is always present and is selected while selectedSubtitle is null,
                // so one subtitle option is always marked, even when the list is empty.
                VodTrackChoice(
                    title = "Isključeno",
                    selected = selectedSubtitle == null,
                    onClick = { selectedSubtitle = null },
                )
                Spacer(modifier = Modifier.height(6.dp))
                if (subtitleTracks.isEmpty()) {
                    Text(
                        text = "Nema dostupnih titlova",
                        color = Color(0xFF9DA5AD),
                        style = MaterialTheme.typography.bodyMedium,
                        modifier = Modifier.padding(top = 6.dp),
                    )
                } else {
                    subtitleTracks.forEach { track ->
                        VodTrackChoice(
                            title = track.trackDisplayName(),
                            selected = selectedSubtitle == track,
                            onClick = { selectedSubtitle = track },
                        )
                        Spacer(modifier = Modifier.height(6.dp))
                    }
                }

                Spacer(modifier = Modifier.height(22.dp))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Surface(
                        modifier = Modifier.clickable(onClick = onDismiss),
                        shape = RoundedCornerShape(12.dp),
                        color = Color(0xFF252D35),
                    ) {
                        Text(
                            text = "Cancel",
                            color = Color.White,
                            style = MaterialTheme.typography.bodyLarge,
                            modifier = Modifier.padding(horizontal = 20.dp, vertical = 12.dp),
                        )
                    }

                    Spacer(modifier = Modifier.width(8.dp))
                    // Sends the current pair, for example (first audio track, null) if nothing was
                    // touched. Closing the dialog is left to the caller.
                    Surface(
                        modifier = Modifier.clickable { onStart(selectedAudio, selectedSubtitle) },
                        shape = RoundedCornerShape(12.dp),
                        color = Color(0xFFFF7A00),
                    ) {
                        Text(
                            text = "Start playback",
                            color = Color(0xFF11161C),
                            style = MaterialTheme.typography.bodyLarge,
                            modifier = Modifier.padding(horizontal = 20.dp, vertical = 12.dp),
                        )
                    }
                }
            }
        }
    }
}

/**
 * A stateless full-width clickable row. The caller owns the selection and passes selected in.
 * Selection changes both the background color and the marker, filled versus hollow.
 */
@Composable
private fun VodTrackChoice(
    title: String,
    selected: Boolean,
    onClick: () -> Unit,
) {
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(12.dp),
        color = if (selected) Color(0xFF3A2818) else Color(0xFF1C232A),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 14.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = if (selected) "●" else "○",
                color = if (selected) Color(0xFFFF7A00) else Color(0xFF7F8993),
                style = MaterialTheme.typography.bodyLarge,
            )
            Spacer(modifier = Modifier.width(10.dp))
            Text(
                text = title,
                color = Color.White,
                style = MaterialTheme.typography.bodyLarge,
            )
        }
    }
}

/**
 * Both fields are trimmed and blank values become null, then the label is chosen in order: name
 * with the language in parentheses, name alone, language alone, or a fixed fallback. For example,
 * name " Main " with language "ENG" gives "Main (Engleski)". A null name with language "xx" gives
 * "xx".
 */
private fun VodTrack.trackDisplayName(): String {
    val trackName = name?.trim()?.takeIf { it.isNotEmpty() }
    val rawLanguage = language?.trim()?.takeIf { it.isNotEmpty() }

    return when {
        !trackName.isNullOrBlank() && !rawLanguage.isNullOrBlank() -> "$trackName (${translateLanguage(rawLanguage)})"
        !trackName.isNullOrBlank() -> trackName
        !rawLanguage.isNullOrBlank() -> translateLanguage(rawLanguage)
        else -> "Nepoznat jezik"
    }
}

/**
 * Matches the code case-insensitively against two- and three-letter language codes, with several
 * codes mapping to the same name (for example "deu" and "ger"). "EN" lowercases to "en" and gives
 * "Engleski". An unmatched code such as "pt" is returned unchanged, in its original case.
 */
private fun translateLanguage(language: String): String {
    return when (language.lowercase()) {
        "bg" -> "Bugarski"
        "bs" -> "Bosanski"
        "de" -> "Nemački"
        "en" -> "Engleski"
        "es" -> "Španski"
        "fr" -> "Francuski"
        "hr" -> "Hrvatski"
        "hu" -> "Mađarski"
        "it" -> "Italijanski"
        "mk" -> "Makedonski"
        "ro" -> "Rumunski"
        "ru" -> "Ruski"
        "sl" -> "Slovenački"
        "sr" -> "Srpski"
        "tr" -> "Turski"
        "bos" -> "Bosanski"
        "bul" -> "Bugarski"
        "deu" -> "Nemački"
        "eng" -> "Engleski"
        "fra" -> "Francuski"
        "ger" -> "Nemački"
        "hrv" -> "Hrvatski"
        "hun" -> "Mađarski"
        "ita" -> "Italijanski"
        "mkd" -> "Makedonski"
        "ron" -> "Rumunski"
        "rus" -> "Ruski"
        "slv" -> "Slovenački"
        "spa" -> "Španski"
        "srp" -> "Srpski"
        "tur" -> "Turski"
        else -> language
    }
}
