package com.sollario.livesdk.ui.audio

import androidx.compose.runtime.MutableIntState

internal class ClearDraggedItem(
    private val draggedItem: MutableIntState
) : () -> Unit {
    override fun invoke() {
        // -1 is the no-item value the drag handlers also use.
        draggedItem.intValue = -1
    }
}
