/*
 * Adapts the reader SDK's audio interface to a Media3 controller for podcast episodes. Only
 * AudioItems are taken, and each becomes a media item whose media id is the item's id; an
 * episode's place in the playlist is found by matching that id. Because the controller keeps only
 * media items, a separate list holds the IAudioItem objects. Adding and removing update both, and
 * the current item is the list entry whose id the controller is on.
 */
package com.sollario.livesdk.media

import android.net.Uri
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Player
import androidx.media3.session.MediaController
import com.sollario.livesdk.util.formatTime
import com.sollario.reader_sdk.component.audio.IAudioInterface
import com.sollario.reader_sdk.component.audio.IAudioItem

/**
 * Plays AudioItems through the Media3 controller of the app's PlaybackService. The controller's
 * playlist holds the queued episodes, each under its id.
 */
class AudioMediaController(val controller: MediaController) : IAudioInterface {

    /**
     * Holds one entry per id, as addItem removes an earlier one first; it is kept in the order of
     * adding, not in playlist order.
     */
    private val items = arrayListOf<IAudioItem>()

    fun setListener(listener: Player.Listener) = controller.addListener(listener)

    fun removeListener(listener: Player.Listener) = controller.removeListener(listener)

    override fun play(item: IAudioItem?, playWhenReady: Boolean) {
        // Other kinds of item, such as articles read aloud, are ignored.
        if (item !is AudioItem) return
        // If the item is already the current one, only playWhenReady changes and its position is
        // kept. Otherwise a missing item goes to the head and the controller jumps to it at its
        // saved milliseconds, e.g. index 0, 30000 ms in.
        if (controller.currentMediaItem?.mediaId != item.id) {
            if (indexOf(item) < 0) addItem(0, item)
            controller.seekTo(indexOf(item), item.position.toLong())
        }
        // An idle player, fresh or stopped, loads nothing until prepared.
        if (controller.playbackState == Player.STATE_IDLE) controller.prepare()
        controller.playWhenReady = playWhenReady
    }

    override fun play() = controller.play()

    override fun resume() = controller.play()

    override fun pause() = controller.pause()

    override fun stop() = controller.stop()

    override fun reset() {
        controller.stop()
        controller.clearMediaItems()
        items.clear()
    }

    override fun isPlaying(): Boolean = controller.isPlaying

    /** Leaves the current episode: it is paused and dropped from the playlist. */
    override fun skip(skip: Int) {
        controller.pause()
        currentItem?.let { removeItem(it) }
    }

    override fun skipToNext() = controller.seekToNextMediaItem()

    override fun addItem(index: Int, item: IAudioItem?) {
        if (item !is AudioItem) return
        // The count is read after the removal: with three items and this one at index 1, index 3
        // falls outside 0..2 and becomes 2, the end.
        removeItem(item)
        val at = if (index in 0..controller.mediaItemCount) index else controller.mediaItemCount
        controller.addMediaItem(at, item.toMediaItem())
        items.add(item)
    }

    override fun removeItem(item: IAudioItem?) {
        if (item == null) return
        val index = indexOf(item)
        if (index > -1) controller.removeMediaItem(index)
        items.removeAll { it.id == item.id }
    }

    override fun getQueue(): MutableList<IAudioItem> = items

    override fun getCurrentItem(): IAudioItem? =
        items.find { it.id == controller.currentMediaItem?.mediaId }

    override fun seekTo(position: Long) = controller.seekTo(position)

    override fun getCurrentPosition(): Float = controller.currentPosition.toFloat()

    /**
     * Whole seconds, or 0 while the duration is still unknown.
     */
    override fun getCurrentDuration(): Long =
        if (controller.duration == C.TIME_UNSET) 0 else controller.duration / C.MILLIS_PER_SECOND

    override fun formattedPosition(): String = (controller.currentPosition / C.MILLIS_PER_SECOND).toString().formatTime()

    override fun formattedDuration(): String = currentDuration.toString().formatTime()

    override fun formattedTimer(): String = "${formattedPosition()} / ${formattedDuration()}"

    override fun getIsLastItem(): Boolean = !controller.hasNextMediaItem()

    override fun getAudioSpeed(): Float = controller.playbackParameters.speed

    private fun indexOf(item: IAudioItem): Int =
        (0 until controller.mediaItemCount).firstOrNull { controller.getMediaItemAt(it).mediaId == item.id } ?: -1

    private fun AudioItem.toMediaItem(): MediaItem {
        val uri = Uri.parse(id)
        return MediaItem.Builder()
            .setMediaId(id)
            .setUri(uri)
            .setRequestMetadata(MediaItem.RequestMetadata.Builder().setMediaUri(uri).build())
            .setMediaMetadata(
                MediaMetadata.Builder()
                    .setTitle(title)
                    .setArtist(genre)
                    .setArtworkUri(image?.let { Uri.parse(it) })
                    .build()
            )
            .build()
    }
}
