/*
 * Draws a single-row account summary card for the TV home screen: a user icon with a fixed caption
 * above the username, a thin vertical divider, then a calendar icon with a fixed caption above the
 * expiration text. Both values are shown exactly as passed in, and only the card's height comes
 * from the supplied dimensions; all other sizes, spacings and corner radii are fixed here.
 */
package com.example.cyravio.tv.home

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun TvHomeAccountCard(username: String, expiration: String, dimensions: TvHomeDimensions) {
    // The same 17dp shape is used for clip and border so the fill and outline corners line up;
    // padding comes last, so it insets only the content, not the background or border.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(dimensions.accountHeight)
            .clip(RoundedCornerShape(17.dp))
            .background(tvHomeAccountBackground)
            .border(1.dp, Color.White.copy(alpha = 0.08f), RoundedCornerShape(17.dp))
            .padding(horizontal = 18.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A null content description marks the icon as decorative for accessibility services.
        Icon(Icons.Default.AccountCircle, null, tint = tvHomeOrangeBright, modifier = Modifier.size(32.dp))
        Spacer(modifier = Modifier.width(12.dp))
        // weight(1f) gives this column all width left over after the fixed-size icons, spacers,
        // divider and unweighted date column, so a long username shrinks here first.
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Text("NALOG", color = tvHomeTextGray, fontSize = 10.sp, fontWeight = FontWeight.Bold)
            // Limited to one ellipsized line so a long name is cut off rather than wrapping past
            // the card's fixed height.
            Text(username, color = tvHomeTextWhite, fontSize = 14.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        // A 1dp-wide, 38dp-tall box acts as a vertical divider; with no spacer before it, it sits
        // directly against the weighted column's end.
        Box(Modifier.width(1.dp).height(38.dp).background(Color.White.copy(alpha = 0.13f)))
        Spacer(modifier = Modifier.width(18.dp))
        Icon(Icons.Default.CalendarMonth, null, tint = tvHomeOrangeBright, modifier = Modifier.size(25.dp))
        Spacer(modifier = Modifier.width(9.dp))
        // Without weight this column is measured at its content's width, so the expiration text
        // keeps its full width while the username column yields space.
        Column(modifier = Modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Text("ISTIČE", color = tvHomeTextGray, fontSize = 10.sp, fontWeight = FontWeight.Bold)
            Text(expiration, color = tvHomeTextWhite, fontSize = 14.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
    }
}
