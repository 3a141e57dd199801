package com.sollario.livesdk.ui.audio

import androidx.compose.material3.SliderColors
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.SliderState
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

internal class SliderTrackContent(
    private val curTimer: String,
    private val dur: String,
    private val sliderColourScheme: SliderColors
) {
    @Composable
    operator fun invoke(sliderPositions: SliderState) {
        // Inside corners stay square while the elapsed text differs from the duration text, and
        // round to 8 dp once they match.
        SliderDefaults.Track(
            sliderState = sliderPositions,
            colors = sliderColourScheme,
            thumbTrackGapSize = 0.dp,
            trackInsideCornerSize = if (curTimer != dur) 0.dp else 8.dp,
        )
    }
}
