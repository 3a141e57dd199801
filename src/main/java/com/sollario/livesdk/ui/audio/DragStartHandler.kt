package com.sollario.livesdk.ui.audio

import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.geometry.Offset
import com.sollario.livesdk.ui.dragdrop.DragDropListState

internal class DragStartHandler(
    private val dragDropListState: DragDropListState,
    private val draggedItem: MutableIntState
) : (Offset) -> Unit {
    override fun invoke(it: Offset) {
        // Records the index as the drag begins; later moves overwrite it.
        draggedItem.intValue = dragDropListState.dragging
    }
}
