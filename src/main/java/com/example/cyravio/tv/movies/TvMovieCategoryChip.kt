package com.example.cyravio.tv.movies

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.cyravio.tv.tvRemoteClickable

/**
 * One chip of the TV movie category strip, focusable and clickable with the remote. The selected
 * chip is filled pink; focus adds the bright border, 2dp instead of 1dp.
 */
@Composable
fun TvMovieCategoryChip(
    text: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    var focused by remember { mutableStateOf(false) }

    // onFocusChanged stays ahead of tvRemoteClickable, which holds the focus target.
    Surface(
        modifier = modifier
            .onFocusChanged { focused = it.isFocused }
            .tvRemoteClickable(onClick = onClick),
        color = if (selected) TvMoviesPink else TvMoviesCard,
        shape = RoundedCornerShape(18.dp),
        border = BorderStroke(
            width = if (focused) 2.dp else 1.dp,
            color = if (focused) TvMoviesPinkBright else Color.White.copy(alpha = .1f),
        ),
    ) {
        Text(
            text = text,
            modifier = Modifier.padding(horizontal = 18.dp, vertical = 9.dp),
            color = Color.White,
            fontWeight = if (focused || selected) FontWeight.Bold else FontWeight.Normal,
        )
    }
}
