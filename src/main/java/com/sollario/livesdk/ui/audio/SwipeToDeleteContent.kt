package com.sollario.livesdk.ui.audio

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.sollario.livesdk.media.SDKAudioHelper
import com.sollario.livesdk.viewmodels.AudioSheetsViewModel
import com.sollario.reader_sdk.component.audio.IAudioItem

internal class SwipeToDeleteContent(
    private val sdkAudioHelper: SDKAudioHelper,
    private val item: IAudioItem?,
    private val itemIndex: Int,
    private val queue: SnapshotStateList<IAudioItem?>,
    private val viewModel: AudioSheetsViewModel
) {
    @Composable
    operator fun invoke(swipeScope: RowScope) {
        // Each row gets delete and skip actions built on the same queue list and helper. The
        // swipe itself is the enclosing box's, and the list update uses SwipeResetCallback.
        MediaQueueItem(
            sdkAudioHelper = sdkAudioHelper,
            item = item,
            index = itemIndex,
            removeItem = DeleteQueueItemAction(queue, sdkAudioHelper, viewModel),
            onSwipeToDelete = NoOpItemCallback,
            skipPressed = SkipAndReloadQueueAction(sdkAudioHelper, queue),
            updatedQueue = SwipeResetCallback
        )
    }
}
