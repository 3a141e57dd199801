package com.sollario.livesdk.ui.audio

import androidx.compose.runtime.snapshots.SnapshotStateList
import com.sollario.livesdk.media.SDKAudioHelper
import com.sollario.reader_sdk.component.audio.IAudioItem

internal class QueueReorderHandler(
    private val sdkAudioHelper: SDKAudioHelper,
    private val queue: SnapshotStateList<IAudioItem?>
) : (Int, Int) -> Unit {
    override fun invoke(from: Int, to: Int) {
        if (from != to) {
            // The item at index 0 is neither moved nor used as a drop target.
            if (to > 0 && from > 0) {
                // Equal indices change nothing. The item is taken from getQueue, reinserted at to,
                // and the UI list is then refilled from getQueue.
                val item = sdkAudioHelper.getQueue().removeAt(from)
                sdkAudioHelper.addItemToQueue(to, item)

                queue.clear()
                queue.addAll(sdkAudioHelper.getQueue())
            }
        }
    }
}
