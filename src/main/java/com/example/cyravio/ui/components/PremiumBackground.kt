/*
 * Paints a decorative full-screen backdrop in one Canvas: a dark radial base, two orange glows
 * just outside the left and right edges, two large orange ovals whose inner edges curve into view,
 * two pairs of sine waves near the top and bottom, and six small dots. The layers are drawn in
 * that order, so each later one sits on top of the earlier ones. Positions and radii are fractions
 * of the canvas width and height, so the layout stretches with the screen. Stroke widths and the
 * dot radius are fixed pixel values. Nothing is animated or kept between frames.
 */
package com.example.cyravio.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import kotlin.math.sin

/**
 * Base orange for the glows, arcs and waves, reused at different alpha values.
 */
private val Orange = Color(0xFFFF6500)
/**
 * Brighter tone used only for the sharpest accents: the middle stop of the arc rim gradients and
 * the dots.
 */
private val OrangeBright = Color(0xFFFFA000)

/**
 * The caller's modifier goes only to the outer Box, and the Canvas fills that Box, so any size or
 * padding passed in bounds the whole drawing.
 */
@Composable
fun PremiumBackground(modifier: Modifier = Modifier) {
    Box(
        modifier = modifier
            .fillMaxSize()
    ) {
        Canvas(modifier = Modifier.fillMaxSize()) {
            // Every position below is scaled from these two values; on a 1000 by 2000 canvas, for
            // example, the left glow is centred at x = -50, y = 1000.
            val w = size.width
            val h = size.height

            // 1. Faint background lighting effects
            drawRect(
                brush = Brush.radialGradient(
                    colors = listOf(
                        Color(0xFF121416),
                        Color(0xFF070809),
                        Color.Black
                    ),
                    center = Offset(w * 0.5f, h * 0.5f),
                    radius = w * 1.0f
                )
            )

            // Soft orange atmospheric gradients on sides
            drawCircle(
                brush = Brush.radialGradient(
                    colors = listOf(
                        Orange.copy(alpha = 0.2f),
                        Orange.copy(alpha = 0.07f),
                        Color.Transparent
                    ),
                    center = Offset(-w * 0.05f, h * 0.5f),
                    radius = w * 0.65f
                ),
                radius = w * 0.65f,
                center = Offset(-w * 0.05f, h * 0.5f)
            )

            // Mirror of the left glow: the centre lies 5% of the width past the right edge, and
            // with a radius of 0.65w the glow reaches 0.6w into the screen before fading to
            // transparent.
            drawCircle(
                brush = Brush.radialGradient(
                    colors = listOf(
                        Orange.copy(alpha = 0.2f),
                        Orange.copy(alpha = 0.07f),
                        Color.Transparent
                    ),
                    center = Offset(w * 1.05f, h * 0.5f),
                    radius = w * 0.65f
                ),
                radius = w * 0.65f,
                center = Offset(w * 1.05f, h * 0.5f)
            )

            // 2. Large arcs on the left and right sides
            fun drawDiamondArcs(left: Float, right: Float) {
                // Each oval is 2% wider than the screen and 6% taller, and its top sits at -0.03h,
                // so it spans -0.03h to 1.03h and both arcs run off the top and bottom edges.
                val ovW = w * 1.02f
                // With the offsets passed below, the left oval covers -0.68w to 0.34w and the
                // right oval covers 0.66w to 1.68w. Compose angles run clockwise from three
                // o'clock, so -65 to 65 degrees is the inner, right-hand side of the left oval and
                // 115 to 245 degrees is the inner, left-hand side of the right oval.
                val ovH = h * 1.06f

                // Top bound of the oval
                val topY = -h * 0.03f

                // Left curve path
                drawArc(
                    color = Orange.copy(alpha = 0.16f),
                    startAngle = -65f,
                    sweepAngle = 130f,
                    useCenter = false,
                    topLeft = Offset(left, topY),
                    size = Size(ovW, ovH),
                    style = Stroke(width = 12f)
                )

                // High-intensity leading edge rim for left curve
                drawArc(
                    brush = Brush.sweepGradient(
                        listOf(
                            Color.Transparent,
                            Orange.copy(alpha = 0.25f),
                            OrangeBright,
                            Orange.copy(alpha = 0.25f),
                            Color.Transparent
                        )
                    ),
                    startAngle = -65f,
                    sweepAngle = 130f,
                    useCenter = false,
                    topLeft = Offset(left, topY),
                    size = Size(ovW, ovH),
                    style = Stroke(width = 2f)
                )

                // Right curve path
                drawArc(
                    color = Orange.copy(alpha = 0.16f),
                    startAngle = 115f,
                    sweepAngle = 130f,
                    useCenter = false,
                    topLeft = Offset(right, topY),
                    size = Size(ovW, ovH),
                    style = Stroke(width = 12f)
                )

                // High-intensity leading edge rim for right curve
                drawArc(
                    brush = Brush.sweepGradient(
                        listOf(
                            Color.Transparent,
                            Orange.copy(alpha = 0.25f),
                            OrangeBright,
                            Orange.copy(alpha = 0.25f),
                            Color.Transparent
                        )
                    ),
                    startAngle = 115f,
                    sweepAngle = 130f,
                    useCenter = false,
                    topLeft = Offset(right, topY),
                    size = Size(ovW, ovH),
                    style = Stroke(width = 2f)
                )
            }

            // Ovals mostly off-screen, so only their inner edges show
            drawDiamondArcs(-w * 0.68f, w * 0.66f)

            // 3. Sine wave lines
            fun drawSine(startY: Float, maxAmp: Float, phase: Double) {
                val segments = 180
                // This stays null only for the first point, so no line is drawn until a segment
                // has a start.
                var lastPoint: Offset? = null
                // 180 segments give 181 points from x = 0 to x = w, joined by 180 straight lines,
                // and ratio 0 to 1 covers exactly one sine period across the width.
                for (i in 0..segments) {
                    val ratio = i.toFloat() / segments
                    val x = ratio * w
                    val y = startY + sin(ratio * Math.PI * 2.0 + phase).toFloat() * maxAmp
                    val curPoint = Offset(x, y)
                    if (lastPoint != null) {
                        drawLine(
                            color = Orange.copy(alpha = 0.28f),
                            start = lastPoint,
                            end = curPoint,
                            strokeWidth = 1.4f,
                            cap = StrokeCap.Round
                        )
                    }
                    lastPoint = curPoint
                }
            }

            // The two lines in a pair use opposite phases, so they swing in opposite directions
            // and cross each other. With h = 1000 at ratio 0.25, the upper line is at 150 + 45 =
            // 195 and the lower line is at 190 - 25 = 165.
            drawSine(h * 0.15f, h * 0.045f, 0.0)
            drawSine(h * 0.19f, h * 0.025f, Math.PI)

            // The bottom pair swaps the phases of the top pair, so its wider wave first rises
            // toward the screen centre instead of dropping.
            drawSine(h * 0.85f, h * 0.045f, Math.PI)
            drawSine(h * 0.89f, h * 0.025f, 0.0)

            // 4. Sharp precision connector dots
            val dots = listOf(
                Offset(w * 0.08f, h * 0.24f),
                Offset(w * 0.91f, h * 0.22f),
                Offset(w * 0.13f, h * 0.72f),
                Offset(w * 0.88f, h * 0.74f),
                Offset(w * 0.20f, h * 0.34f),
                Offset(w * 0.80f, h * 0.37f)
            )

            // Each dot is a 1.5 px circle at a fixed fraction of the canvas, so its position moves
            // with the screen size but its size does not.
            dots.forEach { pos ->
                drawCircle(
                    color = OrangeBright.copy(alpha = 0.65f),
                    radius = 1.5f,
                    center = pos
                )
            }
        }
    }
}
