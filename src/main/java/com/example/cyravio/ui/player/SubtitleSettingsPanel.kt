/*
 * Draws a subtitle settings panel that holds no state: it shows the text size, bottom offset, text
 * colour and background it is given, and passes each user change to the matching callback. The
 * caller must keep these values and pass the updated ones back, or the sliders and swatches won't
 * move. ColorChoice draws each colour swatch and highlights the one that matches the current
 * value.
 */
package com.example.cyravio.ui.player

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Slider
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun SubtitleSettingsPanel(
    textSize: Float,
    bottomPadding: Float,
    foreground: Color,
    background: Color,
    onTextSizeChange: (Float) -> Unit,
    onBottomPaddingChange: (Float) -> Unit,
    onForegroundChange: (Color) -> Unit,
    onBackgroundChange: (Color) -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color(0xFF10161C))
            .padding(18.dp),
    ) {
        Text("Podešavanje titlova", color = Color.White)
        Spacer(modifier = Modifier.height(16.dp))
        // Multiplying by 1000 turns the slider's 0.025..0.10 range into 25%..100%, so 0.05 shows
        // "50%"; toInt truncates rather than rounds.
        Text("Veličina: ${(textSize * 1000).toInt()}%", color = Color.LightGray)
        // The slider reports only values inside valueRange, so onTextSizeChange always gets a
        // value from 0.025 to 0.10.
        Slider(value = textSize, onValueChange = onTextSizeChange, valueRange = 0.025f..0.10f)
        Spacer(modifier = Modifier.height(10.dp))
        Text("Pozicija titla", color = Color.LightGray)
        // Unlike the size slider, no label shows this value; the callback gets values from 0.02 to
        // 0.25.
        Slider(value = bottomPadding, onValueChange = onBottomPaddingChange, valueRange = 0.02f..0.25f)
        Spacer(modifier = Modifier.height(14.dp))
        Text("Boja teksta", color = Color.LightGray)
        Row(Modifier.fillMaxWidth().padding(top = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Selection uses exact colour equality, so a foreground other than these four colours
            // highlights no swatch.
            ColorChoice(Color.White, foreground == Color.White) { onForegroundChange(Color.White) }
            ColorChoice(Color.Yellow, foreground == Color.Yellow) { onForegroundChange(Color.Yellow) }
            ColorChoice(Color.Cyan, foreground == Color.Cyan) { onForegroundChange(Color.Cyan) }
            ColorChoice(Color.Green, foreground == Color.Green) { onForegroundChange(Color.Green) }
        }
        Spacer(modifier = Modifier.height(16.dp))
        Text("Pozadina", color = Color.LightGray)
        Row(Modifier.fillMaxWidth().padding(top = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Background selection checks only alpha, not RGB, so any colour with alpha 0.5
            // highlights the 0.45 swatch, and an alpha such as 0.6 highlights none.
            ColorChoice(Color.Transparent, background.alpha == 0f) { onBackgroundChange(Color.Transparent) }
            ColorChoice(Color.Black.copy(alpha = 0.45f), background.alpha in 0.40f..0.55f) { onBackgroundChange(Color.Black.copy(alpha = 0.45f)) }
            ColorChoice(Color.Black.copy(alpha = 0.70f), background.alpha in 0.65f..0.75f) { onBackgroundChange(Color.Black.copy(alpha = 0.70f)) }
        }
    }
}

/**
 * Being selected changes only the Surface colour around the swatch, so the Transparent swatch
 * shows just that surface colour; the swatch is 24dp tall and takes 16% of the width it is
 * offered.
 */
@Composable
private fun ColorChoice(color: Color, selected: Boolean, onClick: () -> Unit) {
    Surface(
        modifier = Modifier.clickable(onClick = onClick),
        shape = RoundedCornerShape(8.dp),
        color = if (selected) Color(0xFF3A4652) else Color(0xFF202932),
    ) {
        Box(
            Modifier
                .padding(10.dp)
                .height(24.dp)
                .fillMaxWidth(0.16f)
                .background(color, RoundedCornerShape(5.dp)),
        )
    }
}
