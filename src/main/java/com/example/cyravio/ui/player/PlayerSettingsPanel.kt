/*
 * Draws a player settings side sheet as a Compose panel: a title row with a close glyph, three
 * video display mode choices, and a caller-supplied subtitle section at the bottom. The panel
 * keeps no state of its own, so the current mode comes in as displayMode and every choice or close
 * tap is only reported back through the callbacks. Each choice row is drawn by DisplayChoice,
 * which turns the selected flag into a highlighted background and a filled marker.
 */
package com.example.cyravio.ui.player

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Tapping a choice does not change the highlight by itself; the caller must store the new mode and
 * recompose the panel with it.
 */
@Composable
fun PlayerSettingsPanel(
    displayMode: VideoDisplayMode,
    onDisplayModeChange: (VideoDisplayMode) -> Unit,
    subtitleContent: @Composable () -> Unit,
    onClose: () -> Unit,
) {
    // Takes 72% of the available width and full height, and only the start-side corners are
    // rounded, so the end side stays square.
    Surface(
        modifier = Modifier
            .fillMaxHeight()
            .fillMaxWidth(0.72f),
        shape = RoundedCornerShape(topStart = 18.dp, bottomStart = 18.dp),
        color = Color(0xFF0C1116),
    ) {
        // The scroll modifier comes before padding, so the 18dp inset scrolls with the content.
        Column(
            modifier = Modifier
                .fillMaxHeight()
                .verticalScroll(rememberScrollState())
                .padding(18.dp),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = "Podešavanja plejera",
                    modifier = Modifier.weight(1f),
                    color = Color.White,
                    style = MaterialTheme.typography.titleLarge,
                )
                // Because clickable is applied outside the padding, the 8dp padding is part of the
                // tap area around the glyph.
                Text(
                    text = "×",
                    color = Color.White,
                    modifier = Modifier
                        .clickable(onClick = onClose)
                        .padding(8.dp),
                )
            }
            Spacer(modifier = Modifier.height(22.dp))
            Text("Slika", color = Color.White, style = MaterialTheme.typography.titleMedium)
            Spacer(modifier = Modifier.height(10.dp))
            // Each row is marked selected by comparing against displayMode. If displayMode is none
            // of these three values, no row is highlighted.
            DisplayChoice(
                title = "Fit",
                selected = displayMode == VideoDisplayMode.FIT,
                onClick = { onDisplayModeChange(VideoDisplayMode.FIT) },
            )
            Spacer(modifier = Modifier.height(6.dp))
            DisplayChoice(
                title = "Fill",
                selected = displayMode == VideoDisplayMode.FILL,
                onClick = { onDisplayModeChange(VideoDisplayMode.FILL) },
            )
            Spacer(modifier = Modifier.height(6.dp))
            DisplayChoice(
                title = "Zoom",
                selected = displayMode == VideoDisplayMode.ZOOM,
                onClick = { onDisplayModeChange(VideoDisplayMode.ZOOM) },
            )
            Spacer(modifier = Modifier.height(24.dp))
            // Subtitle content sits inside the same scrolling column, so a tall subtitle section
            // scrolls together with the controls above it.
            subtitleContent()
        }
    }
}

@Composable
private fun DisplayChoice(
    title: String,
    selected: Boolean,
    onClick: () -> Unit,
) {
    // The whole row surface is the click target, not just the marker or the title.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(8.dp),
        color = if (selected) Color(0xFF303A44) else Color(0xFF1A2026),
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(if (selected) "●" else "○", color = Color.White)
            Spacer(modifier = Modifier.width(10.dp))
            Text(title, color = Color.White)
        }
    }
}
