package com.sollario.livesdk.ui.audio

import com.sollario.livesdk.media.SDKAudioHelper

internal class TogglePlaybackAction(
    private val sdkAudioHelper: SDKAudioHelper
) : () -> Unit {
    override fun invoke() {
        // A missing controller counts as not playing, so play() is called.
        if (sdkAudioHelper.getAudioController()?.isPlaying == true) {
            sdkAudioHelper.pause()
        } else {
            sdkAudioHelper.play()
        }
    }
}
