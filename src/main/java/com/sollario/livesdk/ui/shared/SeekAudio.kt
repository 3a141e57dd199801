/*
 * Slider change handler that turns a slider value into a seek on the current item's audio
 * controller. How the value is scaled depends on the item's type.
 */
package com.sollario.livesdk.ui.shared

import androidx.compose.runtime.State
import com.sollario.livesdk.media.AudioItem
import com.sollario.livesdk.media.SDKAudioHelper
import com.sollario.reader_sdk.component.audio.IAudioItem
import com.sollario.reader_sdk.component.text_to_speech.TTSData

class SeekAudio(
    private val sdkAudioHelper: SDKAudioHelper,
    private val currentItem: State<IAudioItem?>,
): (Float) -> Unit
{
    override fun invoke(it: Float)
    {
        if (currentItem.value is AudioItem)
        {
            val audioController = sdkAudioHelper.getAudioController(currentItem.value)
            // AudioItem values are taken as seconds and truncated before scaling, e.g. 12.7
            // becomes 12000. TTSData values are passed through unscaled, and any other type or
            // null does nothing.
            audioController?.seekTo(it.toLong() * 1000)
        }
        else if (currentItem.value is TTSData)
        {
            val audioController = sdkAudioHelper.getAudioController(currentItem.value)
            audioController?.seekTo(it.toLong())
        }
    }
}
