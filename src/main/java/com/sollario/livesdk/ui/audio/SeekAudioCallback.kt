package com.sollario.livesdk.ui.audio

import com.sollario.livesdk.media.AudioItem
import com.sollario.livesdk.media.SDKAudioHelper
import com.sollario.reader_sdk.component.audio.IAudioItem
import com.sollario.reader_sdk.component.text_to_speech.TTSData

internal class SeekAudioCallback(
    private val currentItem: IAudioItem?,
    private val sdkAudioHelper: SDKAudioHelper
) : (Float) -> Unit {
    /**
     * Fractions are cut before scaling, so 12.7 seconds seeks to 12000 ms. Other item types and a
     * missing controller do nothing.
     */
    override fun invoke(it: Float) {
        // Audio items take the slider value in seconds and seek in milliseconds; TTS positions pass through as is.
        when (currentItem) {
            is AudioItem -> sdkAudioHelper.getAudioController(currentItem)?.seekTo(it.toLong() * 1000)
            is TTSData -> sdkAudioHelper.getAudioController(currentItem)?.seekTo(it.toLong())
            else -> {}
        }
    }
}
