/*
 * Draws a medal badge in one colour: a ribbon, a disc, a translucent inner ring and a white star.
 * It is scaled to fit the canvas at whatever size it gets and centred there. The artwork uses
 * fixed coordinates and is mapped onto the canvas by a single transform.
 */
package com.lanlera.compose.quiz.components

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.withTransform

@Composable
fun InteractiveMedalBadge(
    color: Color,
    modifier: Modifier = Modifier
) {
    Canvas(modifier = modifier) {
        // Fit the badge artwork into the canvas, keeping its aspect ratio and centering it
        val badgeWidth = 35.88f
        val badgeHeight = 50.18f
        // For example, a 100×100 canvas gives a scale of min(2.79, 1.99) = 1.99. The badge is then
        // about 71.5 wide, so translateX is about 14.25 and translateY is 0.
        val scale = minOf(size.width / badgeWidth, size.height / badgeHeight)
        val translateX = (size.width - badgeWidth * scale) / 2f
        val translateY = (size.height - badgeHeight * scale) / 2f

        withTransform({
            translate(left = translateX, top = translateY)
            scale(scaleX = scale, scaleY = scale, pivot = Offset.Zero)
            // The transforms apply in order. This one moves the artwork's top-left corner, at (36
            // − 17.94, 29.24 − 17.94), to the origin before scaling.
            translate(left = -18.06f, top = -11.3f)
        }) {
            // The ribbon is drawn first so that the disc drawn next covers its top edge.
            val ribbon = Path().apply {
                moveTo(23.26f, 40.94f)
                lineTo(23.26f, 61.48f)
                lineTo(36.0f, 54.46f)
                lineTo(48.74f, 61.48f)
                lineTo(48.74f, 40.94f)
                close()
            }
            drawPath(ribbon, color)

            drawCircle(
                color = color,
                radius = 17.94f,
                center = Offset(36.0f, 29.24f)
            )

            drawCircle(
                color = Color.White.copy(alpha = 0.55f),
                radius = 14.04f,
                center = Offset(36.0f, 29.24f),
                style = Stroke(width = 2.21f)
            )

            val star = Path().apply {
                moveTo(36.0f, 19.62f)
                lineTo(38.44f, 25.88f)
                lineTo(45.15f, 26.27f)
                lineTo(39.95f, 30.51f)
                lineTo(41.64f, 37.01f)
                lineTo(36.0f, 33.4f)
                lineTo(30.35f, 37.01f)
                lineTo(32.04f, 30.51f)
                lineTo(26.84f, 26.27f)
                lineTo(33.55f, 25.88f)
                close()
            }
            drawPath(star, Color.White)
        }
    }
}
