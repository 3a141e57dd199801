package com.sollario.livesdk.ui.audio

import androidx.compose.runtime.MutableIntState

internal class ClearDraggedItemFallback(
    private val draggedItem: MutableIntState
) : () -> Unit {
    override fun invoke() {
        // Same reset as ClearDraggedItem: -1 means nothing is dragged.
        draggedItem.intValue = -1
    }
}
