package com.sollario.livesdk.ui.audio

import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.runtime.MutableState
import com.sollario.livesdk.ui.dragdrop.DragDropListState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal class OverScrollHandler(
    private val scope: CoroutineScope,
    private val overScrollJob: MutableState<Job?>,
    private val dragDropListState: DragDropListState
) : (Float) -> Unit {
    override fun invoke(overScroll: Float) {
        // Only one over-scroll job runs at a time.
        if (overScrollJob.value?.isActive != true) {
            // Over-scroll amounts that arrive while a scroll is running are dropped, not queued.
            // The job is stored so the next call can check it.
            overScrollJob.value = scope.launch {
                dragDropListState.lazyListState.scrollBy(overScroll)
            }
        }
    }
}
