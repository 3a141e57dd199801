package com.sollario.livesdk.ui.shared

import androidx.compose.material3.SliderColors
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.SliderState
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import kotlin.jvm.internal.Ref

class SliderTrackContent(
    private val t: Ref.FloatRef,
    private val newDur: Float,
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
            trackInsideCornerSize = if (t.element == newDur) 8.dp else 0.dp
        )
    }
}
