/*
 * Text-to-speech player that refuses to stop or pause while the SDK's audio helper reports active
 * playback. Playback counts as active when the helper says audio is playing and it has queued
 * items or a current item. Any exception while reading that state counts as not playing, so the
 * call goes through. A kill request to stopTTS always passes to the base player.
 */
package com.sollario.livesdk.tts

import android.content.Context
import android.util.Log
import com.sollario.livesdk.SollaRioSdk
import com.sollario.reader_sdk.component.text_to_speech.TTSPlayer

class AudioSheetsCreateTtsPlayer (context: Context) : TTSPlayer(context) {
    override fun stopTTS(id: String?, isKill: Boolean) {
        val audioHelper = SollaRioSdk.sollaRioSdkContainer.audioHelper
        val shouldPrevent = try {
            audioHelper.isAudioPlaying.value == true && (audioHelper.itemCount > 0 || audioHelper.getCurrentItem() != null)
        } catch (e: Exception) {
            false
        }
        // isKill bypasses the check, so forced shutdowns still stop speech.
        if (shouldPrevent && !isKill) {
            Log.d("TTS_SYNC", "TTSPlayer.stopTTS: Prevented stop due to active app audio playback (id=$id, isKill=$isKill)")
            return
        }
        Log.d("TTS_SYNC", "TTSPlayer.stopTTS: Allowing stop (id=$id, isKill=$isKill)")
        super.stopTTS(id, isKill)
    }
    override fun pause() {
        val audioHelper = SollaRioSdk.sollaRioSdkContainer.audioHelper
        val shouldPrevent = try {
            audioHelper.isAudioPlaying.value == true && (audioHelper.itemCount > 0 || audioHelper.getCurrentItem() != null)
        } catch (e: Exception) {
            false
        }

        // Unlike stopTTS, pause has no override flag, so active app audio always blocks it.
        if (shouldPrevent) {
            Log.d("TTS_SYNC", "TTSPlayer.pause: Prevented pause due to active app audio playback")
            return
        }

        Log.d("TTS_SYNC", "TTSPlayer.pause: Allowing pause, no active app audio playback")
        super.pause()
    }


}
