package com.sollario.livesdk.ui.audio

import androidx.compose.runtime.snapshots.SnapshotStateList
import com.sollario.livesdk.media.SDKAudioHelper
import com.sollario.reader_sdk.component.audio.IAudioItem

internal class SkipAndReloadQueueAction(
    private val sdkAudioHelper: SDKAudioHelper,
    private val queue: SnapshotStateList<IAudioItem?>
) : () -> Unit {
    override fun invoke() {
        sdkAudioHelper.skip(1)
        // Skip first, then rebuild the list from the helper so it shows the post-skip queue.
        queue.clear()
        queue.addAll(sdkAudioHelper.getQueue())
    }
}
