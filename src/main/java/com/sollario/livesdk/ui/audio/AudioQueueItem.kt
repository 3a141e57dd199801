/*
 * Renders one queue row by passing the indexed item, the shared state and a new click handler to
 * the swipe-to-delete row.
 */
package com.sollario.livesdk.ui.audio

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.sollario.livesdk.media.SDKAudioHelper
import com.sollario.livesdk.ui.dragdrop.DragDropListState
import com.sollario.livesdk.viewmodels.AudioSheetsViewModel
import com.sollario.reader_sdk.component.audio.IAudioItem

@Composable
internal fun LazyItemScope.AudioQueueItem(
    index: Int,
    queue: SnapshotStateList<IAudioItem?>,
    helper: SDKAudioHelper,
    model: AudioSheetsViewModel,
    dragDropListState: DragDropListState,
    draggedItem: MutableIntState
) {
    // queue[index]!! throws if that slot holds null, and draggedItem is passed as its current int
    // value.
    SwipeToDeleteQueueItem(
        queue[index]!!,
        index,
        helper,
        queue,
        model,
        dragDropListState,
        draggedItem.intValue,
        QueueItemClickHandler(helper, queue)
    )
}
