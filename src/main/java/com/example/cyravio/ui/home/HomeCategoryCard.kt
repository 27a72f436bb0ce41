/*
 * Draws a tappable home-screen category tile: a rounded card with a dark vertical gradient,
 * accent-tinted decorations stacked over it, and a centred column of icon, title, subtitle and a
 * round arrow badge. The caller's modifier sets the card's size and placement, and taps anywhere
 * on it go to onClick. Every accent shade is made from accentColor by changing its alpha, so one
 * colour themes the whole card. The compact flag shrinks the corner radius, decoration lengths,
 * padding, icon and typography together.
 */
package com.example.cyravio.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Three fixed stops for the base vertical gradient, listed top to bottom; they are the same for
 * every card whatever accentColor is.
 */
private val CardTop = Color(0xFF161B21)
private val CardMiddle = Color(0xFF0D1217)
private val CardBottom = Color(0xFF080B0E)

@Composable
fun HomeCategoryCard(
    modifier: Modifier,
    title: String,
    subtitle: String,
    icon: ImageVector,
    accentColor: Color,
    onClick: () -> Unit,
    compact: Boolean = false
) {
    // Compact cards get a 16.dp corner radius instead of 18.dp; this shape clips the base gradient
    // and the click area below.
    val shape = RoundedCornerShape(if (compact) 16.dp else 18.dp)

    // Modifier order matters here: the caller's modifier comes first so its size applies, then
    // clip, so that both the gradient and the click ripple are cut to the rounded shape. Children
    // of this Box draw in order, each one over the one before.
    Box(
        modifier = modifier
            .clip(shape)
            .background(
                Brush.verticalGradient(
                    listOf(
                        CardTop,
                        CardMiddle,
                        CardBottom
                    )
                )
            )
            .clickable(onClick = onClick),
        contentAlignment = Alignment.TopStart
    ) {
        // A faint accent glow at 7% alpha over the whole card; radialGradient with no centre given
        // is centred on the box, and radius 500f is in pixels.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.radialGradient(
                        listOf(
                            accentColor.copy(alpha = 0.07f),
                            Color.Transparent
                        ),
                        radius = 500f
                    )
                )
        )

        // A corner wash anchored bottom-end, 135 by 88 dp normally or 105 by 70 dp when compact,
        // going from transparent to 16% accent along the default diagonal.
        Box(
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .width(if (compact) 105.dp else 135.dp)
                .height(if (compact) 70.dp else 88.dp)
                .background(
                    Brush.linearGradient(
                        listOf(
                            Color.Transparent,
                            accentColor.copy(alpha = 0.04f),
                            accentColor.copy(alpha = 0.16f)
                        )
                    )
                )
        )

        // This 2 dp line and the vertical one after it share the bottom-end anchor, so together
        // they form an L-shaped bracket whose arms reach full accentColor at the corner.
        Box(
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .width(if (compact) 72.dp else 92.dp)
                .height(2.dp)
                .background(
                    Brush.horizontalGradient(
                        listOf(
                            Color.Transparent,
                            accentColor.copy(alpha = 0.35f),
                            accentColor
                        )
                    )
                )
        )

        Box(
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .width(2.dp)
                .height(if (compact) 46.dp else 58.dp)
                .background(
                    Brush.verticalGradient(
                        listOf(
                            Color.Transparent,
                            accentColor.copy(alpha = 0.55f),
                            accentColor
                        )
                    )
                )
        )

        // A 1 dp hairline at the top-start corner, 55% accent at the left edge and fading to the
        // right, set opposite the bottom bracket.
        Box(
            modifier = Modifier
                .align(Alignment.TopStart)
                .width(if (compact) 55.dp else 70.dp)
                .height(1.dp)
                .background(
                    Brush.horizontalGradient(
                        listOf(
                            accentColor.copy(alpha = 0.55f),
                            Color.Transparent
                        )
                    )
                )
        )

        // Drawn last, so the content sits above every decoration layer; centring on both axes
        // keeps it in the middle however big the caller makes the card.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(if (compact) 10.dp else 15.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The title doubles as the icon's accessibility label, and the white tint replaces the
            // vector's own colours.
            Icon(
                imageVector = icon,
                contentDescription = title,
                modifier = Modifier.size(if (compact) 38.dp else 46.dp),
                tint = Color.White
            )

            Spacer(modifier = Modifier.height(if (compact) 5.dp else 8.dp))

            Text(
                text = title,
                color = Color.White,
                fontWeight = FontWeight.Bold,
                style =
                    if (compact) MaterialTheme.typography.titleMedium
                    else MaterialTheme.typography.headlineSmall
            )

            Spacer(modifier = Modifier.height(3.dp))

            // The subtitle is capped at two lines, so long text is cut off instead of pushing the
            // badge down; the title has no such cap.
            Text(
                text = subtitle,
                color = Color.White.copy(alpha = 0.78f),
                style = MaterialTheme.typography.bodySmall,
                maxLines = 2
            )

            Spacer(modifier = Modifier.height(if (compact) 7.dp else 10.dp))

            // RoundedCornerShape(50) means a 50 percent corner radius, which turns this square box
            // into a circle.
            Box(
                modifier = Modifier
                    .size(if (compact) 31.dp else 36.dp)
                    .clip(RoundedCornerShape(50))
                    .background(Color.Black.copy(alpha = 0.35f)),
                contentAlignment = Alignment.Center
            ) {
                // The single right-pointing angle quotation mark, in the accent colour, serves as
                // the forward arrow.
                Text(
                    text = "\u203a",
                    color = accentColor,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleLarge
                )
            }
        }
    }
}
