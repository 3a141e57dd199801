package com.sollario.livesdk.ui.audio

import androidx.compose.runtime.snapshots.SnapshotStateList
import com.sollario.livesdk.enums.AudioBannerStates
import com.sollario.livesdk.media.SDKAudioHelper
import com.sollario.livesdk.viewmodels.AudioSheetsViewModel
import com.sollario.reader_sdk.component.audio.IAudioItem

/**
 * Removes a queued item from the helper and refills the list from the helper's queue. When nothing
 * is left the sheets close.
 */
internal class DeleteQueueItemAction(
    private val queue: SnapshotStateList<IAudioItem?>,
    private val sdkAudioHelper: SDKAudioHelper,
    private val viewModel: AudioSheetsViewModel
) : (IAudioItem) -> Unit {
    override fun invoke(item: IAudioItem) {
        sdkAudioHelper.removeItemFromQueue(item)
        queue.clear()
        queue.addAll(sdkAudioHelper.getQueue())
        if (queue.isEmpty()) {
            viewModel.setAudioBannerState(AudioBannerStates.Disabled)
        }
    }
}
