/*
 * Draws a rounded pill label for a series category, switching its background, border color, border
 * width and text weight on the focus flag the caller passes in; it keeps no state and handles no
 * input.
 */
package com.example.cyravio.tv.series

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
fun TvSeriesCategoryChip(
    text: String,
    focused: Boolean,
) {
    Surface(
        color = if (focused) TvSeriesFocusedBackground else TvSeriesCardBackground,
        shape = RoundedCornerShape(18.dp),
        border = BorderStroke(
            width = if (focused) 2.dp else 1.dp,
            color = if (focused) TvSeriesOrange else TvSeriesBorder,
        ),
    ) {
        // The padding sits inside the border, so the pill grows with its text instead of having a
        // fixed size.
        Text(
            text = text,
            modifier = Modifier.padding(horizontal = 18.dp, vertical = 9.dp),
            color = Color.White,
            fontWeight = if (focused) FontWeight.Bold else FontWeight.Normal,
        )
    }
}
