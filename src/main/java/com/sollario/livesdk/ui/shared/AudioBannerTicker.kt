/*
 * Polls audio playback once for every value received from the ticker channel and pushes the result
 * into Compose state and the banner view model. Each tick resolves the current item, copies its
 * controller position into currentPlayTime, and reports the banner as showing. When the helper's
 * queue is empty, it resets the helper, hides the banner and sets the Disabled state. A failure
 * inside one tick is logged and the loop keeps going, while a failure of the loop itself ends the
 * function after logging.
 */
package com.sollario.livesdk.ui.shared

import android.util.Log
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.State
import com.sollario.livesdk.enums.AudioBannerStates
import com.sollario.livesdk.media.SDKAudioHelper
import com.sollario.livesdk.viewmodels.AudioSheetsViewModel
import com.sollario.reader_sdk.component.audio.IAudioItem
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.consumeEach

@Suppress("SENSELESS_COMPARISON")
suspend fun audioBannerTicker(
    ticker: ReceiveChannel<Unit>,
    sdkAudioHelper: SDKAudioHelper,
    isShowing: (Boolean) -> Unit,
    viewModel: AudioSheetsViewModel,
    currentItem: State<IAudioItem?>,
    currentPlayTime: MutableFloatState
) {
    try {
        // consumeEach runs until the channel is closed or the coroutine is cancelled, and it
        // cancels the channel when it stops, so the ticker cannot be reused afterwards.
        ticker.consumeEach {
            try {
                // The item from Compose state takes precedence, and the helper's own current item
                // is used only when the state holds null.
                val item = currentItem.value ?: sdkAudioHelper.currentItem
                val audioController = sdkAudioHelper.getAudioController(item)

                item?.let {
                    if (audioController != null) {
                        val position = audioController.currentPosition
                        // Writing only on change means a paused player does not write and log the
                        // same position on every tick.
                        if (position != currentPlayTime.floatValue ) {
                            currentPlayTime.floatValue = position
                            Log.v(
                                "AudioBottomBanner",
                                "Updated currentPlayTime: ${currentPlayTime.floatValue}"
                            )
                        }
                        // The banner is reported as showing only when both an item and its
                        // controller exist, so a null controller leaves visibility unchanged.
                        isShowing(true)
                    }
                }

                // Detect if audio queue is empty so we need to go to disabled state
                if (sdkAudioHelper.queue.isEmpty()) {
                    Log.d("AudioBottomBanner", "Queue is empty, cleaning up")
                    // This check runs on every tick after the position update, so a tick with an
                    // empty queue can call isShowing(true) and then isShowing(false).
                    sdkAudioHelper.reset()
                    isShowing(false)
                    viewModel.setAudioBannerState(AudioBannerStates.Disabled)
                }
            } catch (e: Throwable) {
                // Catching here keeps one bad tick from ending the loop, and the next tick tries
                // again.
                Log.e("AudioBottomBanner", "Error in ticker update", e)
            }
        }
    } catch (e: Exception) {
        // A CancellationException also lands here, so cancelling the caller makes the function log
        // and return instead of rethrowing.
        Log.e("AudioBottomBanner", "Ticker was cancelled or failed", e)
    }
}
