package com.sollario.livesdk.ui.audio

import androidx.compose.runtime.snapshots.SnapshotStateList
import com.sollario.livesdk.media.SDKAudioHelper
import com.sollario.reader_sdk.component.audio.IAudioItem

/**
 * Clears the first row, the item playing, which is not swiped away but skipped: the next item
 * starts and the list is refilled from the helper's queue.
 */
internal class ClearSwipeAction(
    private val sdkAudioHelper: SDKAudioHelper,
    private val queue: SnapshotStateList<IAudioItem?>
) : () -> Unit {
    override fun invoke() {
        sdkAudioHelper.skip(1)
        queue.clear()
        queue.addAll(sdkAudioHelper.getQueue())
    }
}
