/*
 * Draws a full-width playback slider as a composable lambda object, with the thumb drawn by
 * Semicircle and the track by SliderTrackContent. Dragging the slider forwards each new value to
 * SeekAudio, which moves the current item's controller.
 */
package com.sollario.livesdk.ui.shared

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.sollario.livesdk.media.SDKAudioHelper
import com.sollario.reader_sdk.component.audio.IAudioItem

/**
 * position and duration are fixed when the object is built, so the slider only moves when a new
 * instance is made with new values.
 */
class AudioSliderContent(
    private val position: Float,
    private val duration: Float,
    private val sliderColourScheme: SliderColors,
    private val sdkAudioHelper: SDKAudioHelper,
    private val currentItem: State<IAudioItem?>
):
    @Composable () -> Unit
{
    @Composable
    override fun invoke()
    {
        // Positions under 2% of the duration are drawn as 3 instead, e.g. position 5 of 300 (0.0167)
        // shows 3, so the thumb never sits flush at the start.
        val shownPosition = if (position / duration > 0.02f) position else 3f

        // For a negative duration the range becomes 0 to Float.MAX_VALUE, and the ratio above is
        // negative, so the thumb is drawn at 3. The track is given the raw position, not
        // shownPosition.
        Slider(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp),
            enabled = true,
            colors = sliderColourScheme,
            value = shownPosition,
            onValueChange = SeekAudio(sdkAudioHelper, currentItem),
            valueRange = 0f..(if (duration < 0) Float.MAX_VALUE else duration),
            thumb = { Semicircle(MaterialTheme.colorScheme.primary)},
            track = { sliderPositions ->
                SliderTrackContent(position, duration, sliderColourScheme)(sliderPositions) }
        )
    }
}
