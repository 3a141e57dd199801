package com.sollario.livesdk.tts

import android.util.Log
import com.sollario.reader_sdk.component.text_to_speech.ITTSCallback
import com.sollario.reader_sdk.component.text_to_speech.TTSPlayer
import com.sollario.reader_sdk.component.text_to_speech.TTSPlayerFactory

/**
 * Leaves text-to-speech running when the reader pauses or is destroyed, so playback can continue
 * in the app.
 */
class AudioSheetsRegisterPolicy : TTSPlayerFactory.IntegrationPolicy {
    // Keep audio focus when the reader is destroyed
    override fun releaseAudioFocusOnDestroy(): Boolean = false
    
    // Don't stop audio when the reader pauses or is destroyed
    override fun stopOnReaderPause(): Boolean = false
    override fun stopOnReaderDestroy(): Boolean = false
    
    // Custom hook to avoid unwanted audio stop when Reader pauses
    override fun onReaderPauseHook(player: TTSPlayer, callback: ITTSCallback) {
        // No-op to prevent unwanted audio stop
        Log.d("TTS_SYNC", "onReaderPauseHook: Reader paused but preserving app audio playback")
    }
}
