/*
 * Builds the app's home screen as one stack of layers: a cropped full-screen background image, a
 * light black scrim over it, and a column holding the top bar, the three category cards and the
 * account card. Orientation is read once in HomeScreen and decides the paddings, the card layout
 * (PortraitContent or LandscapeContent) and the compact flags passed down. No state is kept here;
 * every click is forwarded unchanged to the callbacks the caller supplies, and the optional ones
 * default to doing nothing.
 */
package com.example.cyravio.ui.home

import android.content.res.Configuration
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.Tv
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.example.cyravio.R

@Composable
fun HomeScreen(
    username: String,
    expiration: String,
    onLiveTv: () -> Unit,
    onMovies: () -> Unit,
    onSeries: () -> Unit,
    onSearch: () -> Unit = {},
    onNotifications: () -> Unit = {},
    onSettings: () -> Unit = {},
    onProfile: () -> Unit = {},
    onLogout: () -> Unit = {},
    modifier: Modifier = Modifier
) {
    val configuration = LocalConfiguration.current
    // Only ORIENTATION_LANDSCAPE counts as landscape; portrait and undefined orientations both
    // take the portrait branch. Reading LocalConfiguration means a configuration change recomposes
    // the screen with the other layout.
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val horizontalPadding = if (isLandscape) 18.dp else 16.dp
    val topPadding = if (isLandscape) 8.dp else 10.dp

    // Box draws its children in declaration order, so the image is at the bottom, the scrim is
    // above it and the column is on top, where it receives clicks.
    Box(modifier = modifier.fillMaxSize()) {
        Image(
            painter = painterResource(id = R.drawable.premiumbackground),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )

        // The 18% black overlay darkens the whole background evenly so the content above stands
        // out; it has no click handling and only draws.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.18f))
        )

        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = horizontalPadding, vertical = topPadding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // compact follows isLandscape, so the top bar switches size with the same rule as the
            // cards.
            HomeTopBar(
                compact = isLandscape,
                onSearch = onSearch,
                onNotifications = onNotifications,
                onProfile = onProfile,
                onSettings = onSettings
            )

            Spacer(modifier = Modifier.height(12.dp))

            if (isLandscape) {
                LandscapeContent(
                    onLiveTv = onLiveTv,
                    onMovies = onMovies,
                    onSeries = onSeries
                )
            } else {
                PortraitContent(
                    onLiveTv = onLiveTv,
                    onMovies = onMovies,
                    onSeries = onSeries
                )
            }

            // The weighted spacer takes all height left in the full-size column and so pushes
            // AccountCard to the bottom edge. If the cards and top bar already fill the height, it
            // gets zero and the account card follows straight after them.
            Spacer(modifier = Modifier.weight(1f))

            AccountCard(
                username = username,
                expiration = expiration,
                isLandscape = isLandscape,
                onLogout = onLogout
            )
        }
    }
}

/**
 * Portrait places LIVE TV and FILMOVI side by side at 225dp tall, then SERIJE across the full
 * width at 165dp below them.
 */
@Composable
private fun PortraitContent(
    onLiveTv: () -> Unit,
    onMovies: () -> Unit,
    onSeries: () -> Unit
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // BoxWithConstraints supplies maxWidth, the width left after the outer column's horizontal
        // padding, so the two card widths can be computed exactly.
        BoxWithConstraints(modifier = Modifier.fillMaxWidth()) {
            val gap = 10.dp
            // Example: maxWidth 328dp gives (328 − 10) / 2 = 159dp per card, and 159 + 10 + 159
            // fills the 328dp row with no remainder.
            val cardWidth = (maxWidth - gap) / 2

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(gap),
                verticalAlignment = Alignment.Top
            ) {
                HomeCategoryCard(
                    modifier = Modifier
                        .width(cardWidth)
                        .height(225.dp),
                    title = "LIVE TV",
                    subtitle = "Gledaj TV kanale",
                    icon = Icons.Default.Tv,
                    accentColor = OrangeBright,
                    onClick = onLiveTv
                )

                HomeCategoryCard(
                    modifier = Modifier
                        .width(cardWidth)
                        .height(225.dp),
                    title = "FILMOVI",
                    subtitle = "Gledaj omiljene filmove",
                    icon = Icons.Default.Movie,
                    accentColor = Color(0xFFE02BA5),
                    onClick = onMovies
                )
            }
        }

        Spacer(modifier = Modifier.height(10.dp))

        // fillMaxWidth makes this card span the same total width as the two cards plus the gap
        // above it.
        HomeCategoryCard(
            modifier = Modifier
                .fillMaxWidth()
                .height(165.dp),
            title = "SERIJE",
            subtitle = "Gledaj omiljene TV serije",
            icon = Icons.Default.Tv,
            accentColor = Color(0xFF00A8E8),
            onClick = onSeries
        )
    }
}

/**
 * Landscape puts all three categories in one row at 155dp tall with compact = true, leaving more
 * vertical room for the account card.
 */
@Composable
private fun LandscapeContent(
    onLiveTv: () -> Unit,
    onMovies: () -> Unit,
    onSeries: () -> Unit
) {
    BoxWithConstraints(modifier = Modifier.fillMaxWidth()) {
        val gap = 12.dp
        // Three cards need two gaps. Example: maxWidth 744dp gives (744 − 24) / 3 = 240dp each,
        // and 3 × 240 + 2 × 12 = 744.
        val cardWidth = (maxWidth - gap * 2) / 3

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(gap),
            verticalAlignment = Alignment.Top
        ) {
            HomeCategoryCard(
                modifier = Modifier
                    .width(cardWidth)
                    .height(155.dp),
                title = "LIVE TV",
                subtitle = "Gledaj TV kanale",
                icon = Icons.Default.Tv,
                accentColor = OrangeBright,
                onClick = onLiveTv,
                compact = true
            )

            HomeCategoryCard(
                modifier = Modifier
                    .width(cardWidth)
                    .height(155.dp),
                title = "FILMOVI",
                subtitle = "Gledaj omiljene filmove",
                icon = Icons.Default.Movie,
                accentColor = Color(0xFFE02BA5),
                onClick = onMovies,
                compact = true
            )

            HomeCategoryCard(
                modifier = Modifier
                    .width(cardWidth)
                    .height(155.dp),
                title = "SERIJE",
                subtitle = "Gledaj omiljene TV serije",
                icon = Icons.Default.Tv,
                accentColor = Color(0xFF00A8E8),
                onClick = onSeries,
                compact = true
            )
        }
    }
}
