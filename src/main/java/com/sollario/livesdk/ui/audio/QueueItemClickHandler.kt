package com.sollario.livesdk.ui.audio

import android.util.Log

import androidx.compose.runtime.snapshots.SnapshotStateList

import com.sollario.livesdk.media.SDKAudioHelper
import com.sollario.reader_sdk.component.audio.IAudioItem

internal class QueueItemClickHandler(
    private val helper: SDKAudioHelper,
    private val queue: SnapshotStateList<IAudioItem?>
) : Function1<IAudioItem, Unit> {
    /**
     * The order matters: remove the current item, then play the clicked one, then copy the
     * helper's queue. Copying earlier would show a stale list.
     */
    override fun invoke(clickedItem: IAudioItem) {
        Log.d("AudioQueue", "🎵 Queue item clicked: ${clickedItem.title} - replacing current item")

        // Remove the current playing item from helper's queue
        helper.getCurrentItem()?.let { currentItem ->
            helper.removeItemFromQueue(currentItem)
            Log.d("AudioQueue", "🗑️ Removed current playing item: ${currentItem.title}")
        }

        // Play the clicked item
        helper.audioPressed(clickedItem, true)

        // Update the composable's queue to match helper's updated queue
        queue.clear()
        // After the clear, the Compose list mirrors helper.queue element for element.
        queue.addAll(helper.queue)

        Log.d("AudioQueue", "✅ Now playing: ${clickedItem.title}")
    }
}
