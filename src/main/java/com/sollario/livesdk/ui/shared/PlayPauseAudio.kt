/*
 * Play and pause button action that toggles the helper's playback based on an observed playing
 * flag.
 */
package com.sollario.livesdk.ui.shared

import android.util.Log
import androidx.compose.runtime.State
import com.sollario.livesdk.media.SDKAudioHelper

class PlayPauseAudio(
    private val sdkAudioHelper: SDKAudioHelper,
    private val mediaPlayerPlaying: State<Boolean>
): () -> Unit
{
    override fun invoke() {
        // The flag is read when the button is tapped, so true pauses playback and false starts it.
        if (mediaPlayerPlaying.value == true) {
            Log.d("AudioBottomBanner", "Pausing audio")
            sdkAudioHelper.pause()
        } else {
            Log.d("AudioBottomBanner", "Playing audio")
            sdkAudioHelper.play()
        }
    }
}
