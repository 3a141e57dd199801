package com.sollario.livesdk.ui.audio

import com.sollario.livesdk.media.SDKAudioHelper
import com.sollario.reader_sdk.component.audio.IAudioItem

internal class RestartAudioAction(
    private val sdkAudioHelper: SDKAudioHelper,
    private val currentItem: IAudioItem?
) : () -> Unit {
    override fun invoke() {
        // Seeks this item's controller to the start; nothing happens without a controller.
        sdkAudioHelper.getAudioController(currentItem)?.seekTo(0L)
    }
}
