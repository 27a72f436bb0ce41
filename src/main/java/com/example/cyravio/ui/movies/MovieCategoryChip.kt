/*
 * Draws one selectable chip of the movies category row; its fill, border and text weight all
 * depend on selected.
 */
package com.example.cyravio.ui.movies

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * One chip of the movie category row. The selected chip is filled with the movies pink.
 */
@Composable
internal fun MovieCategoryChip(
    text: String,
    selected: Boolean,
    onClick: () -> Unit
) {
    // The clip before clickable keeps the ripple inside the rounded shape; the Surface's own shape
    // covers the fill and the border.
    Surface(
        modifier = Modifier
            .clip(RoundedCornerShape(18.dp))
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(18.dp),
        color = if (selected) MoviesPink else MoviesCard,
        border = BorderStroke(1.dp, if (selected) MoviesPink else Color.White.copy(alpha = .12f))
    ) {
        Text(
            text = text,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
            color = Color.White,
            fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal
        )
    }
}
