/*
 * Combines three gestures on one SwipeToDismissBox row: an end-to-start swipe runs
 * DeleteQueueItemAction, a drag after a long press is fed to DragDropListState, which in turn
 * gives the row's vertical offset, and a tap calls onItemClick. The swipe and the tap are turned
 * on only when index is above 0. The row's content itself comes from SwipeToDeleteContent.
 */
package com.sollario.livesdk.ui.audio

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.SwipeToDismissBox
import androidx.compose.material3.SwipeToDismissBoxValue
import androidx.compose.material3.rememberSwipeToDismissBoxState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import com.sollario.livesdk.R
import com.sollario.livesdk.media.SDKAudioHelper
import com.sollario.livesdk.ui.dragdrop.DragDropListState
import com.sollario.livesdk.viewmodels.AudioSheetsViewModel
import com.sollario.reader_sdk.component.audio.IAudioItem

/**
 * One row of the queue details. Rows after the first (the item playing) can be swiped from the end
 * to delete them, dragged after a long press to reorder them, and tapped to play them now.
 * draggedItem is the index of the row being dragged, -1 when none is.
 */
@Composable
fun SwipeToDeleteQueueItem(
    item: IAudioItem,
    index: Int,
    sdkAudioHelper: SDKAudioHelper,
    queue: SnapshotStateList<IAudioItem?>,
    viewModel: AudioSheetsViewModel,
    dragDropListState: DragDropListState,
    draggedItem: Int,
    onItemClick: (IAudioItem) -> Unit
) {
    // The dismiss state's lambda and the pointerInput block outlive recompositions, so they read
    // the item and index through these updated states; otherwise a row reused after a reorder or
    // deletion would delete the old item or report its old index.
    val currentItem = rememberUpdatedState(item)
    val currentIndex = rememberUpdatedState(index)
    // Built anew on each recomposition; it only holds references to the queue, the helper and the
    // view model.
    val deleteItem = DeleteQueueItemAction(queue, sdkAudioHelper, viewModel)
    // The swipe deletes the item and never settles: the row springs back and shows whichever item
    // now holds its place.
    val dismissState = rememberSwipeToDismissBoxState(
        confirmValueChange = {
            if (it == SwipeToDismissBoxValue.EndToStart) {
                // The delete happens during the confirmation itself; returning false keeps the
                // state at Settled, and the queue is refilled from the helper's own queue.
                deleteItem(currentItem.value)
            }
            false
        }
    )

    // zIndex lifts the dragged row above its neighbours, and the graphicsLayer translation moves
    // it only when drawn, by displacementOf(index) or 0 when that is null, without changing
    // layout.
    SwipeToDismissBox(
        state = dismissState,
        modifier = Modifier
            .zIndex(if (index == draggedItem) 1f else 0f)
            .graphicsLayer { translationY = dragDropListState.displacementOf(index) ?: 0f }
            .pointerInput(dragDropListState) {
                // Each drag change is consumed so that other pointer handlers, such as a scrolling
                // parent, do not act on it as well.
                detectDragGesturesAfterLongPress(
                    onDragStart = { offset -> dragDropListState.onDragStart(currentIndex.value, offset) },
                    onDrag = { change, offset ->
                        change.consume()
                        dragDropListState.onDrag(change, offset)
                    },
                    onDragEnd = { dragDropListState.onDragEnd() },
                    onDragCancel = { dragDropListState.onDragCancel() }
                )
            }
            .clickable(enabled = index > 0) { onItemClick(item) },
        enableDismissFromStartToEnd = false,
        enableDismissFromEndToStart = index > 0,
        backgroundContent = {
            // The red band shows only while the row is swiped.
            if (dismissState.dismissDirection == SwipeToDismissBoxValue.Settled) return@SwipeToDismissBox
            Row(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color(0xFFD32F2F))
                    .padding(horizontal = 24.dp),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Image(
                    painter = painterResource(R.drawable.bin),
                    contentDescription = "",
                    modifier = Modifier.size(20.dp),
                    colorFilter = ColorFilter.tint(Color.White)
                )
            }
        }
    ) {
        // SwipeToDeleteContent returns the row's content as a function, invoked here with the
        // box's content scope as its receiver.
        SwipeToDeleteContent(sdkAudioHelper, item, index, queue, viewModel)(this)
    }
}
