package com.example.cyravio.tv.series

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Background and border of a tile drawn as focused from index state rather than Compose focus.
 * Focus takes the given colours and a 2 dp border; a selected tile without focus keeps a 1 dp orange
 * border; the shape's corners apply either way.
 */
internal fun Modifier.tvSeriesFocusableBackground(
    focused: Boolean,
    selected: Boolean,
    cornerRadius: Dp,
    focusedBackgroundColor: Color,
    focusedBorderColor: Color,
): Modifier {
    val shape = RoundedCornerShape(cornerRadius)
    return this
        .background(
            color = when {
                focused -> focusedBackgroundColor
                selected -> TvSeriesFocusedBackground
                else -> TvSeriesCardBackground
            },
            shape = shape,
        )
        .border(
            width = if (focused) 2.dp else 1.dp,
            color = when {
                focused -> focusedBorderColor
                selected -> TvSeriesOrange
                else -> TvSeriesBorder
            },
            shape = shape,
        )
}
