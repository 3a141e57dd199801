/*
 * Draws the slider track with the given colours, no gap next to the thumb, and corner rounding
 * chosen from playback progress.
 */
package com.sollario.livesdk.ui.shared

import androidx.compose.material3.SliderColors
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.SliderState
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

class SliderTrackContent(
    private val position: Float,
    private val duration: Float,
    private val sliderColourScheme: SliderColors
):
    @Composable (SliderState) -> Unit
{
    @Composable
    override fun invoke(it: SliderState)
    {
        SliderDefaults.Track(
            sliderState = it,
            colors = sliderColourScheme,
            thumbTrackGapSize = 0.dp,
            trackInsideCornerSize = if (position == duration) 8.dp else 0.dp
        )
    }
}
