/*
 * Draws the TV home header as one fixed-height row with the logo image, a title, and then a logout
 * button held at the far end. Sizes and gaps come from the passed dimensions and colors from the
 * theme constants. The logout callback is not called here; it goes straight to the button.
 */
package com.example.cyravio.tv.home

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.example.cyravio.R

@Composable
fun TvHomeTopBar(
    dimensions: TvHomeDimensions,
    onLogout: () -> Unit
) {
    // Vertical centering lines up the logo, title and button on the bar's middle even though their
    // heights differ.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(dimensions.topBarHeight),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(
            painter = painterResource(R.drawable.online_tv_logo),
            contentDescription = "Online TV",
            modifier = Modifier.size(dimensions.logoSize),
            contentScale = ContentScale.Fit
        )

        // Reuses the card gap, so the space between logo and title matches the space between
        // cards.
        Spacer(Modifier.width(dimensions.cardGap))

        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The font size is a fixed 18sp, unlike the other sizes here, which come from
            // dimensions.
            Text(
                text = "ONLINE TV",
                color = tvHomeTextWhite,
                fontSize = 18.sp,
                fontWeight = FontWeight.ExtraBold
            )
        }

        // Pushes the logout button to the end of the bar
        Spacer(Modifier.weight(1f))

        TvHomeLogoutButton(onLogout)
    }
}
