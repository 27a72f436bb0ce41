/*
 * Draws a rounded panel that shows a channel's logo beside three stacked lines of text: the name,
 * the category and the channel's position in the list. The caller supplies the channel together
 * with its number and the total count, and nothing is kept between compositions.
 */
package com.example.cyravio.tv.player

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cyravio.core.domain.model.Channel

@Composable
fun TvPlayerChannelInfo(
    channel: Channel,
    channelNumber: Int,
    channelCount: Int,
    modifier: Modifier = Modifier
) {
    // The caller's modifier comes first, so its size or placement wraps the panel. The fill and
    // the border share one 18dp shape so the outline follows the rounded corners, and the padding
    // comes last so the content sits inside the border.
    Row(
        modifier = modifier
            .background(TvPlayerPanel, RoundedCornerShape(18.dp))
            .border(1.dp, TvPlayerBorder, RoundedCornerShape(18.dp))
            .padding(horizontal = 18.dp, vertical = 16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The logo and a 16dp spacer come before the text column, and the row centres them
        // vertically.
        TvPlayerChannelLogo(channel.logoUrl)
        Spacer(modifier = Modifier.width(16.dp))
        Column(verticalArrangement = Arrangement.Top) {
            // The name is limited to one ellipsized line so a long name cannot push the panel
            // taller.
            Text(
                text = channel.name,
                color = TvPlayerWhite,
                fontSize = 22.sp,
                fontWeight = FontWeight.ExtraBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            // A null category shows "Live TV" in its place.
            Text(
                text = channel.categoryName ?: "Live TV",
                color = TvPlayerGray,
                fontSize = 13.sp,
                fontWeight = FontWeight.Medium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            // The position shows only when both numbers are positive, so a number of 0 or a count
            // of 0 falls back to "Live TV"; number 3 with count 40 reads "Kanal 3 / 40".
            Text(
                text = if (channelNumber > 0 && channelCount > 0) "Kanal $channelNumber / $channelCount" else "Live TV",
                color = TvPlayerOrangeBright,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
}
