/*
 * Once per ticker signal, for as long as the channel stays open, copies the audio controller's
 * playing flag, position and duration into state owned by the caller. Positions are scaled
 * according to the type of the current item.
 */
package com.sollario.livesdk.ui.audio

import android.util.Log

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState

import com.sollario.livesdk.enums.AudioBannerStates
import com.sollario.livesdk.media.AudioItem
import com.sollario.livesdk.media.SDKAudioHelper
import com.sollario.livesdk.viewmodels.AudioSheetsViewModel
import com.sollario.reader_sdk.component.text_to_speech.TTSData

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.consumeEach

// On every tick, syncs the timer and playing state with the audio controller.
internal suspend fun runAudioQueueTimer(
    ticker: ReceiveChannel<Unit>,
    helper: SDKAudioHelper,
    model: AudioSheetsViewModel,
    currentDuration: Ref.LongRef,
    timer: MutableFloatState,
    mediaPlayerPlaying: MutableState<Boolean>
) {
    // Suspends until the ticker channel closes, and consumeEach cancels the channel when the loop
    // ends or throws.
    ticker.consumeEach {

        // An empty queue zeroes the timer and disables the banner, but the tick goes on, so the
        // lines below can overwrite the timer.
        if (helper.queue.isEmpty()) {
            timer.floatValue = 0f
            model.setAudioBannerState(AudioBannerStates.Disabled)
        }

        val currentItem = helper.getAudioController()?.currentItem

        if (helper.getAudioController()?.isPlaying == true) {
            currentDuration.element = helper.getAudioController()?.currentDuration ?: Long.MAX_VALUE
            mediaPlayerPlaying.value = true

            // TTSData positions are kept as they are, while AudioItem positions are divided by
            // 1000, so 4500 becomes 4.5. While playing, any other item type leaves the timer
            // unchanged.
            if (currentItem is TTSData) {
                timer.floatValue = helper.getAudioController()?.currentPosition ?: 0f
            } else if (currentItem is AudioItem) {
                timer.floatValue = (helper.getAudioController()?.currentPosition ?: 0f) / 1000
            }
            Log.v("TIMER", "${timer.floatValue}")
            Log.v("TIMER", "${currentDuration.element}")
        } else {
            mediaPlayerPlaying.value = false

            // When not playing, every item that is not TTSData, including a null one, is divided
            // by 1000. With no controller the timer becomes 0.
            if (currentItem is TTSData) {
                timer.floatValue = helper.getAudioController()?.currentPosition ?: 0f
            } else {
                timer.floatValue = (helper.getAudioController()?.currentPosition ?: 0f) / 1000
            }
        }
    }
}
