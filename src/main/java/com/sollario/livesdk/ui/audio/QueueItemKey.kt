/*
 * Builds row keys from title and index: "Intro" at index 2 gives "Intro_2", and a null or absent
 * item gives "null_2".
 */
package com.sollario.livesdk.ui.audio

import androidx.compose.runtime.snapshots.SnapshotStateList

import com.sollario.reader_sdk.component.audio.IAudioItem

internal class QueueItemKey(
    private val queue: SnapshotStateList<IAudioItem?>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return "${queue.getOrNull(index)?.title}_$index"
    }
}
