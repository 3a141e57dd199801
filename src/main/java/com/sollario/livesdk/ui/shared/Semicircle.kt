/*
 * Paints a half disc on a square canvas of the given size.
 */
package com.sollario.livesdk.ui.shared

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * The banner slider's thumb: the upper half of a disc, sitting on the track.
 */
@Composable
fun Semicircle(color: Color, size: Dp = 12.dp) {
    // Inside the draw block, this.size is the canvas size in pixels, not the Dp parameter.
    Canvas(modifier = Modifier.size(size)) {
        // Angles run clockwise from three o'clock, so 180 to 360 passes through the top; the oval,
        // shifted down by half its height, puts the dome in the lower half, for example a 12dp
        // canvas gives a 6dp dome with its flat edge on the bottom.
        drawArc(
            color = color,
            startAngle = 180f,
            sweepAngle = 180f,
            useCenter = true,
            topLeft = Offset(0f, this.size.height / 2),
            size = Size(this.size.width, this.size.height)
        )
    }
}
