/*
 * Draws the favorites filter icon from a shared boolean state: a filled star tinted OrangeBright
 * when favoritesOnly is true, otherwise an outlined star in white. Reading the state inside invoke
 * makes the icon recompose when the flag flips.
 */
package com.example.cyravio.ui.channels

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.outlined.StarBorder
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import com.example.cyravio.ui.home.OrangeBright

/* ─── Star icon che cambia colore ────────────────────────── */
class FavoritesFilterIcon(
        private val favoritesOnly: MutableState<Boolean>
) {
        @Composable
        operator fun invoke() {
                Icon(
                        imageVector = if (favoritesOnly.value) Icons.Filled.Star
                        else Icons.Outlined.StarBorder,
                        contentDescription = "Favoriti",
                        tint = if (favoritesOnly.value) OrangeBright else Color.White
                )
        }
}
