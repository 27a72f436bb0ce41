/*
 * Draws the TV home screen, a full-screen background image under a dark overlay with a top bar, a
 * row of three category cards and an account card at the bottom. All sizes and spacing come from a
 * dimensions object built from the available width and height, so the layout scales with the
 * screen. When the screen first appears, a short delayed effect moves focus onto the Live TV card.
 * Each card and the top bar only call back through the lambdas the caller passes in.
 */
package com.example.cyravio.tv.home

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.Tv
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import com.example.cyravio.R
import kotlinx.coroutines.delay

/**
 * Holds no state of its own apart from the focus requester; each navigation choice is handed back
 * to the caller.
 */
@Composable
fun TvHomeScreen(
    username: String,
    expiration: String,
    onLiveTv: () -> Unit,
    onMovies: () -> Unit,
    onSeries: () -> Unit,
    onLogout: () -> Unit
) {
    BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
        // Recomputed whenever the constraints change, so padding, card height and gaps follow the
        // current screen size.
        val dimensions = tvHomeDimensions(maxWidth, maxHeight)
        // remember keeps one requester across recompositions, so the effect below and the Live TV
        // card's modifier refer to the same instance.
        val liveTvFirstFocusRequester = remember { FocusRequester() }
        // Give the layout a moment before moving initial focus to the Live TV card
        LaunchedEffect(Unit) {
            // Keyed on Unit, the effect runs once when the screen enters composition, so
            // recompositions do not pull focus back to Live TV.
            delay(250)
            liveTvFirstFocusRequester.requestFocus()
        }
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(tvHomeBackground)
        ) {
            // Crop fills the whole screen and trims the edges rather than letting the image
            // stretch. The description is null because the image is decorative.
            Image(
                painter = painterResource(R.drawable.premiumbackground),
                contentDescription = null,
                contentScale = ContentScale.Crop,
                modifier = Modifier.fillMaxSize()
            )
            // Drawn after the image, this layer sits on top of it and darkens it at 42 percent
            // opacity.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.42f))
            )

            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = dimensions.horizontalPadding, vertical = dimensions.verticalPadding)
            ) {
                TvHomeTopBar(
                    dimensions = dimensions,
                    onLogout = onLogout
                )
                // This weight and the 0.55 one below share the leftover vertical space. With 200dp
                // free, 90dp go above the cards and 110dp below, so the row sits slightly above
                // the middle.
                Spacer(modifier = Modifier.weight(0.45f))
                // With weight 1f on each card, every card gets one third of the row width after
                // the two gaps are taken out.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(dimensions.cardGap),
                    verticalAlignment = Alignment.Top
                ) {
                    // Only this card carries the focus requester, so it is the one that takes the
                    // starting focus.
                    TvHomeCategoryCard(
                        modifier = Modifier
                            .weight(1f)
                            .height(dimensions.cardHeight)
                            .focusRequester(liveTvFirstFocusRequester),
                        title = "LIVE TV",
                        subtitle = "Gledaj TV kanale",
                        icon = Icons.Default.Tv,
                        iconColor = tvHomeOrange,
                        onClick = onLiveTv
                    )
                    TvHomeCategoryCard(
                        modifier = Modifier
                            .weight(1f)
                            .height(dimensions.cardHeight),
                        title = "FILMOVI",
                        subtitle = "Gledaj omiljene filmove",
                        icon = Icons.Default.Movie,
                        iconColor = Color(0xFFE02BA5),
                        onClick = onMovies
                    )

                    TvHomeCategoryCard(
                        modifier = Modifier
                            .weight(1f)
                            .height(dimensions.cardHeight),
                        title = "SERIJE",
                        subtitle = "Gledaj omiljene TV serije",
                        icon = Icons.Default.Tv,
                        iconColor = Color(0xFF00A8E8),
                        onClick = onSeries
                    )

                }
                Spacer(modifier = Modifier.weight(0.55f))
                // The larger spacer above pushes this card to the bottom of the padded column.
                TvHomeAccountCard(
                    username = username,
                    expiration = expiration,
                    dimensions = dimensions
                )
            }
        }
    }
}
