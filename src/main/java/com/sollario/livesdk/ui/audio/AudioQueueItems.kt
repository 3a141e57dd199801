package com.sollario.livesdk.ui.audio

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.sollario.livesdk.media.SDKAudioHelper
import com.sollario.livesdk.ui.dragdrop.DragDropListState
import com.sollario.livesdk.viewmodels.AudioSheetsViewModel
import com.sollario.reader_sdk.component.audio.IAudioItem

import kotlin.Unit

internal class AudioQueueItems(
    private val queue: SnapshotStateList<IAudioItem?>,
    private val helper: SDKAudioHelper,
    private val model: AudioSheetsViewModel,
    private val dragDropListState: DragDropListState,
    private val draggedItem: MutableIntState
) : Function1<LazyListScope, Unit> {
    /**
     * The count is read once per call. The keys come from QueueItemKey, so they stay unique, but
     * a moved row gets a new key because its index is part of it.
     */
    override fun invoke(lazyColumn: LazyListScope) {
        lazyColumn.items(
            count = queue.size,
            key = QueueItemKey(queue)
        ) { index ->
            AudioQueueItem(
                index = index,
                queue = queue,
                helper = helper,
                model = model,
                dragDropListState = dragDropListState,
                draggedItem = draggedItem
            )
        }
    }
}
