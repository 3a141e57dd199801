package com.sollario.livesdk.ui.audio

import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange
import com.sollario.livesdk.ui.dragdrop.DragDropListState

internal class DragChangeHandler(
    private val dragDropListState: DragDropListState,
    private val draggedItem: MutableIntState
) : (PointerInputChange, Offset) -> Unit {
    override fun invoke(change: PointerInputChange, offset: Offset) {
        // Runs on every drag move; -1 marks no dragged item when the list state reports no current
        // index.
        draggedItem.intValue = dragDropListState.currentIndexOfDraggedItem ?: -1
    }
}
