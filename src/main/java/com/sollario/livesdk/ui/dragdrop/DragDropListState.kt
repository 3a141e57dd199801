package com.sollario.livesdk.ui.dragdrop

import androidx.compose.foundation.lazy.LazyListItemInfo
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange

/**
 * Which rows of a list may be dragged, and where they may be dropped.
 */
interface DragBounds {
    fun canDrag(index: Int): Boolean
    fun canDrop(index: Int): Boolean
}

/**
 * The first row stays where it is: it is neither dragged nor a drop target. The audio queue's
 * first row is the item playing.
 */
object FirstItemAnchoredDragBounds : DragBounds {
    override fun canDrag(index: Int) = index > 0
    override fun canDrop(index: Int) = index > 0
}

@Composable
fun rememberDragDropListState(
    lazyListState: LazyListState = rememberLazyListState(),
    onMove: (Int, Int) -> Unit,
    dragBounds: DragBounds = FirstItemAnchoredDragBounds,
): DragDropListState = remember(lazyListState) {
    DragDropListState(lazyListState, onMove, dragBounds)
}

/**
 * Reorders a lazy list by dragging a row. The row's drag gesture reports to onDragStart, onDrag
 * and onDragEnd/onDragCancel; each time the dragged row passes over another that may take it,
 * onMove(from, to) moves it there.
 */
class DragDropListState(
    val lazyListState: LazyListState,
    private val onMove: (Int, Int) -> Unit,
    private val dragBounds: DragBounds,
) {
    private var draggedDistance by mutableFloatStateOf(0f)
    private var initiallyDraggedElement by mutableStateOf<LazyListItemInfo?>(null)

    /** The index the dragged row now has, null when no drag is going on. */
    var currentIndexOfDraggedItem by mutableStateOf<Int?>(null)
        private set

    /** The dragged row's index, -1 when no drag is going on. */
    val dragging: Int
        get() = currentIndexOfDraggedItem ?: -1

    /** The keys of the rows, in list order. */
    var items: List<Any> = emptyList()
        private set

    private var onDragCallback: (PointerInputChange, Offset) -> Unit = { _, _ -> }
    private var onDragStartCallback: (Offset) -> Unit = {}
    private var onDragEndCallback: () -> Unit = {}
    private var onDragCancelCallback: () -> Unit = {}
    private var onOverScrollCallback: (Float) -> Unit = {}

    fun setItems(keys: List<Any>) {
        items = keys
    }

    fun setOnDragCallback(callback: (PointerInputChange, Offset) -> Unit) {
        onDragCallback = callback
    }

    fun setOnDragStartCallback(callback: (Offset) -> Unit) {
        onDragStartCallback = callback
    }

    fun setOnDragEndCallback(callback: () -> Unit) {
        onDragEndCallback = callback
    }

    fun setOnDragCancelCallback(callback: () -> Unit) {
        onDragCancelCallback = callback
    }

    /** Called with the distance to scroll while the dragged row is held past an edge of the list. */
    fun setOnOverScrollCallback(callback: (Float) -> Unit) {
        onOverScrollCallback = callback
    }

    /** How far the dragged row is drawn from its slot, null for every other row. */
    fun displacementOf(index: Int): Float? {
        if (index != currentIndexOfDraggedItem) return null
        val start = initiallyDraggedElement ?: return null
        val current = itemInfo(index) ?: return null
        return start.offset + draggedDistance - current.offset
    }

    fun onDragStart(index: Int, offset: Offset) {
        if (!dragBounds.canDrag(index)) return
        initiallyDraggedElement = itemInfo(index) ?: return
        currentIndexOfDraggedItem = index
        draggedDistance = 0f
        onDragStartCallback(offset)
    }

    fun onDrag(change: PointerInputChange, offset: Offset) {
        val start = initiallyDraggedElement ?: return
        val from = currentIndexOfDraggedItem ?: return
        draggedDistance += offset.y
        val top = start.offset + draggedDistance
        val bottom = top + start.size
        val middle = top + start.size / 2

        lazyListState.layoutInfo.visibleItemsInfo
            .firstOrNull { middle.toInt() in it.offset..(it.offset + it.size) && it.index != from }
            ?.let { target ->
                if (dragBounds.canDrop(target.index)) {
                    onMove(from, target.index)
                    currentIndexOfDraggedItem = target.index
                }
            }

        val viewportStart = lazyListState.layoutInfo.viewportStartOffset
        val viewportEnd = lazyListState.layoutInfo.viewportEndOffset
        when {
            draggedDistance > 0 && bottom > viewportEnd -> onOverScrollCallback(bottom - viewportEnd)
            draggedDistance < 0 && top < viewportStart -> onOverScrollCallback(top - viewportStart)
        }
        onDragCallback(change, offset)
    }

    fun onDragEnd() {
        reset()
        onDragEndCallback()
    }

    fun onDragCancel() {
        reset()
        onDragCancelCallback()
    }

    private fun reset() {
        draggedDistance = 0f
        initiallyDraggedElement = null
        currentIndexOfDraggedItem = null
    }

    private fun itemInfo(index: Int): LazyListItemInfo? =
        lazyListState.layoutInfo.visibleItemsInfo.firstOrNull { it.index == index }
}
