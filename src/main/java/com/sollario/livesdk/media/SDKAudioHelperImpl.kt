/*
 * Keeps a queue of audio items and sends each one to the player that matches its runtime type: a
 * wrapped media3 MediaController for AudioItem, or the reader SDK's TTS player for TTSData. play()
 * always starts the head of playQueue and leaves it there while it plays. The player listener and
 * the TTS callbacks remove the finished head, then either call play() for the next item or mark
 * the session completed. Observers read _currentItem, _audioPlaying and _audioCompleted, and
 * shouldBePlaying lets the listener restart playback after an unexpected pause. LiveData values
 * are set directly, so these methods are meant to run on the main thread.
 */
package com.sollario.livesdk.media

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken
import com.google.common.util.concurrent.ListenableFuture
import com.sollario.livesdk.bus.ActionEventBus
import com.sollario.livesdk.bus.event.ActionEvent
import com.sollario.livesdk.data.model.ExtendedTtsData
import com.sollario.livesdk.util.tracking.LiveAppPropertyLabel
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.audio.IAudioInterface
import com.sollario.reader_sdk.component.audio.IAudioItem
import com.sollario.reader_sdk.component.text_to_speech.TTSData
import com.sollario.reader_sdk.component.text_to_speech.TTSPlayer
import com.sollario.timessdk.sdk.manager.tracking.ISdkTrackingManager

class SDKAudioHelperImpl(val context: Context) : SDKAudioHelper, TTSPlayer.TTSPlayerCallback {

    companion object {
        private const val TAG = "TTS_SYNC"
    }

    /**
     * Set true when play() starts an item, false on pause, stop, reset and when the queue runs
     * out; the listener also copies the player's isPlaying here, so play()'s duplicate guard reads
     * it.
     */
    private var _audioPlaying = MutableLiveData(false)

    /**
     * Index 0 is the item play() starts, which stays there as the current item until it ends, is
     * stopped or is skipped.
     */
    private val playQueue = arrayListOf<IAudioItem>()
    private var _currentItem = MutableLiveData<IAudioItem?>(null)
    /**
     * Becomes true when the last queued item finishes or is skipped. audioPressed() sets it back
     * to false only when it adds to an empty queue.
     */
    val _audioCompleted = MutableLiveData(false)
    /**
     * Null until controllerFuture completes, so until then AudioItem calls made through the ?.
     * operator do nothing.
     */
    var mediaController: AudioMediaController? = null
    /**
     * Set by play() and cleared by stop(), pause(), reset(), an empty play() and the end of the
     * last article read aloud. It lets the listener tell an unexpected pause from a requested one.
     */
    private var shouldBePlaying = false

    /**
     * Any item type other than AudioItem or TTSData, and a null item, gets no controller. Callers
     * use ?. on the result, so those calls are skipped.
     */
    override fun getAudioController(item: IAudioItem?): IAudioInterface? {
        return if (item is AudioItem) mediaController
        else if (item is TTSData) ttsPlayer
        else null
    }

    override fun getMediaControllerFuture(): ListenableFuture<MediaController> {
        return controllerFuture
    }

    /**
     * onPlaybackStateChanged and onMediaItemTransition both act only when there is a current item.
     * Each removes that item from the controller and the queue, then moves to the next item or
     * marks completion.
     */
    val mediaControllerListener = object : Player.Listener {
        override fun onPlaybackStateChanged(playbackState: Int) {
            when (playbackState) {
                Player.STATE_ENDED -> {

                    // When nothing is current, for example after stop() or reset(), an ended state
                    // is ignored.
                    _currentItem.value?.let { currentItem ->
                        Log.d(
                            TAG,
                            "onPlaybackStateChanged: STATE_ENDED for id=${currentItem.id}, title=${currentItem.title}, queueSize=${playQueue.size}"
                        )
                        // Properly stop and remove the item from the media player
                        mediaController?.pause()
                        mediaController?.removeItem(currentItem)
                        playQueue.remove(currentItem)

                        // Play next item in queue if available
                        if (playQueue.isNotEmpty()) {
                            Log.d(
                                TAG,
                                "onPlaybackStateChanged: auto-playing next item in queue"
                            )
                            play()
                        } else {
                            Log.d(
                                TAG,
                                "onPlaybackStateChanged: no more items in queue, marking audio as completed"
                            )
                            _audioCompleted.value = true

                            // Reset the current item since nothing is playing anymore
                            _currentItem.value = null
                        }
                    }
                }
            }

        }

        // play() is called only when all of these hold: the player stopped, this class last asked
        // to play, the player itself still wants to play with no error and no suppression, and
        // there is something to play.
        override fun onIsPlayingChanged(isPlaying: Boolean) {
            super.onIsPlayingChanged(isPlaying)

            // This handles unexpected pauses: the player still means to play. A pause asked of the
            // player itself (the notification, a headset, lost audio focus) or a failure is kept.
            val playerMeansToPlay = mediaController?.controller?.let {
                it.playWhenReady && it.playerError == null &&
                        it.playbackSuppressionReason == Player.PLAYBACK_SUPPRESSION_REASON_NONE
            } == true
            if (!isPlaying && shouldBePlaying && playerMeansToPlay && (playQueue.isNotEmpty() || _currentItem.value != null)) {
                Log.d(TAG, "Detected unexpected pause, auto-resuming audio")
                // Posting makes play() run after this callback returns. By then _audioPlaying has
                // been set to false below, so play()'s guard lets the same head item start again.
                Handler(Looper.getMainLooper()).post {
                    try {
                        // Resume playback
                        play()
                        Log.d(TAG, "Successfully auto-resumed audio after unexpected pause")
                    } catch (e: Exception) {
                        Log.e(TAG, "Failed to auto-resume audio", e)
                    }
                }
            }

            _audioPlaying.value = isPlaying

        }



        // Other reasons, such as a seek or a playlist change, leave the queue alone. The item
        // counted as finished is this class's current item, not the mediaItem argument.
        override fun onMediaItemTransition(
            mediaItem: MediaItem?,
            reason: Int
        ) {
            // Only handle automatic transitions to the next item
            if (reason == Player.MEDIA_ITEM_TRANSITION_REASON_AUTO) {
                _currentItem.value?.let { currentItem ->
                    Log.d(
                        TAG,
                        "onMediaItemTransition: AUTO transition for id=${currentItem.id}, title=${currentItem.title}, queueSize=${playQueue.size}"
                    )
                    // Properly remove the item from the media player
                    mediaController?.pause()
                    mediaController?.removeItem(currentItem)
                    playQueue.remove(currentItem)

                    // Play next item in queue if available
                    if (playQueue.isNotEmpty()) {
                        Log.d(
                            TAG,
                            "onMediaItemTransition: auto-playing next item in queue"
                        )
                        play()
                    } else {
                        Log.d(
                            TAG,
                            "onMediaItemTransition: no more items in queue, marking audio as completed"
                        )
                        _audioCompleted.value = true
                        // Reset the current item since nothing is playing anymore
                        _currentItem.value = null
                    }
                }
            }

        }
    }

    init {
        Log.v("createNotificationChannel", "init")
    }

    /**
     * Both the session token and the controller are built while the object is constructed, so
     * creating this class connects to PlaybackService.
     */
    private val sessionToken = SessionToken(context, ComponentName(context, PlaybackService::class.java))
    private val controllerFuture =
        MediaController.Builder(context, sessionToken).buildAsync()



    /**
     * Kotlin runs property initializers and init blocks in source order, so controllerFuture has
     * to be declared above this block. The listener runs on the main thread once the connection
     * completes.
     */
    init {
        controllerFuture.addListener({
            mediaController = AudioMediaController(controllerFuture.get()).also { it.setListener(mediaControllerListener) }
        }, ContextCompat.getMainExecutor(context))

    }

    /**
     * Passing this as the callback makes the TTS player report paragraph and page progress to
     * onParagraphChange and onPageReadComplete.
     */
    private val ttsPlayer: TTSPlayer = ReaderManagerInstance.getInstance().getTtsPlayer(this)

    val audioPlaying: LiveData<Boolean>
        get() = _audioPlaying

    val currentItem: LiveData<IAudioItem?>
        get() = _currentItem
    val audioCompleted: LiveData<Boolean>
        get() = _audioCompleted

    /**
     * playNow inserts the item at index 0 and starts it right away. Otherwise the index -1 appends
     * it and it waits its turn. A new session begins when the queue was empty, so the completion
     * flag is cleared first.
     */
    override fun audioPressed(audioItem: IAudioItem, playNow: Boolean) {

        Log.d(TAG, "audioPressed: id=${audioItem.id}, title=${audioItem.title}, playNow=$playNow, queueSize(before)=${playQueue.size}")

        if (playQueue.isEmpty())
            _audioCompleted.value = false
        addItemToQueue(if (playNow) 0 else -1, audioItem)

        Log.d(TAG, "audioPressed: queueSize(after)=${playQueue.size}")

        if (playNow) {
           play()
        }
    }

    override fun isAudioPlaying(): LiveData<Boolean> = audioPlaying

    override fun onAudioCompletion(): LiveData<Boolean> = audioCompleted



    /**
     * When the skip call gives a non-null result, the queue entry whose id matches the current
     * item is dropped. Then, if anything is still queued, its head is played.
     */
    override fun skip(skip: Int) {
        if (getAudioController()?.skip(skip) != null) {
            playQueue.remove(playQueue.find { it.id == _currentItem.value?.id })
            if (playQueue.isEmpty()) {
                _audioCompleted.value = true
            }
        }
        if (playQueue.size > 0) {
            play()
        }
    }

    /**
     * shouldBePlaying is cleared before the controller stops, so the listener does not treat the
     * pause that follows as unexpected. Nothing happens when there is no current item.
     */
    override fun stop() {
        val item = _currentItem.value
        Log.d(TAG, "stop(): currentItem=${item?.id}")
        shouldBePlaying = false
        item?.let {
            _audioPlaying.value = false
            removeItemFromQueue(item)
            getAudioController(it)?.stop()
            _currentItem.value = null
        }
    }

    /**
     * The item stays current and at the head of the queue. A later play() passes its guard because
     * _audioPlaying is false, and calls the controller's play again for the same item.
     */
    override fun pause() {
        val item = _currentItem.value
        Log.d(TAG, "pause(): currentItem=${item?.id}")
        shouldBePlaying = false
        if (_currentItem.value != null) {
            _audioPlaying.value = false
            getAudioController(item)?.pause()

        }
    }

    /**
     * Controllers are stopped only when they report playing. After that, both are reset whether or
     * not they were playing.
     */
    override fun reset() {
        Log.d(TAG, "reset(): clearing controllers and queue")
        shouldBePlaying = false
        _audioCompleted.value = false
        // Controllers and queue are reset when an item is current or queued. The current item is
        // cleared either way.
        if (_currentItem.value != null || playQueue.isNotEmpty()) {
            _audioPlaying.value = false
            if (mediaController?.isPlaying() == true) {
                mediaController?.stop()
            }

            if (ttsPlayer.isPlaying()) {
                ttsPlayer.pause()
                ttsPlayer.stop()


            }
            mediaController?.reset()
            ttsPlayer.reset()
            playQueue.clear()
        }
        _currentItem.value = null
    }

    /**
     * Unlike reset(), this leaves _currentItem and the playing and completed flags unchanged. Any
     * exception is printed and swallowed.
     */
    override fun resetMediaController()
    {
        try{
            Log.d(TAG, "resetMediaController(): resetting controllers and clearing queue")
            mediaController?.reset()
            ttsPlayer.reset()
            playQueue.clear()
        }
        catch (e: Exception){
            e.printStackTrace()
        }
    }

    /**
     * After this, the media listener no longer advances the queue or auto-resumes AudioItem
     * playback.
     */
    override fun removeListener() {
        mediaController?.removeListener(mediaControllerListener)
        stopPlaybackService()
    }

    fun stopPlaybackService() {
        val playbackServiceIntent = Intent(context, PlaybackService::class.java)
        context.stopService(playbackServiceIntent)
    }

    /**
     * shouldBePlaying is set first and cleared again below when the queue is empty, so an empty
     * play() stays stopped.
     */
    override fun play() {
        val size = playQueue.size
        val item = _currentItem.value
        Log.d(TAG, "play(): queueSize=$size, currentItem=${item?.id}")
        shouldBePlaying = true
        val nextItem = if (playQueue.isNotEmpty()) playQueue[0] else null
        nextItem?.let { itemToPlay ->
            // Guard against duplicate play calls if the same item is already running
            if (_audioPlaying.value == false || _currentItem.value?.id != itemToPlay.id) {
                Log.d(
                    TAG,
                    "play(): starting id=${itemToPlay.id}, title=${itemToPlay.title}, controller=${
                        getAudioController(itemToPlay)?.javaClass?.simpleName
                    }"
                )
                // The previous controller is stopped only when the item class changes, such as
                // going from TTS to a podcast. When the class stays the same, the controller's own
                // play call handles the switch.
                if (_currentItem.value?.javaClass?.let { currentClass ->
                        currentClass != itemToPlay.javaClass
                    } == true) {
                    getAudioController(_currentItem.value)?.stop()
                }
                _currentItem.value = itemToPlay
                _audioPlaying.value = true
                getAudioController(itemToPlay)?.play(itemToPlay, true)
                // Common tracking for audio play event for both audio item types.
                val itemType = itemToPlay.type
                // Only the type "audio_podcast" counts as a podcast. TTSData.TYPE and every other
                // type are tracked as article tts.play.
                val (source, eventName) = when (itemType) {
                    "audio_podcast" -> "podcast" to "com.sollario.articleSDK.podcastResume"
                    TTSData.TYPE -> "article" to "tts.play"
                    else -> "article" to "tts.play"
                }
                // The position is read right after play is called, from the player that matches
                // the source.
                val elapsedValue = if (source == "article") {
                    ttsPlayer.getCurrentPosition()
                } else {
                    mediaController?.currentPosition
                }
                // Podcast AudioItems report uniqueId and all other items report id. The same value
                // is sent under two keys.
                val uniqueId =
                    if (itemToPlay.type == "audio_podcast" && itemToPlay is AudioItem) itemToPlay.uniqueId!! else itemToPlay.id
                val propMap = hashMapOf<String, @JvmSuppressWildcards Any?>(
                    "%UNIQUE_ID%" to uniqueId,
                    LiveAppPropertyLabel.PODCAST_UNIQUE_ID to uniqueId,
                    LiveAppPropertyLabel.AUDIO_SOURCE to source,
                    LiveAppPropertyLabel.AUDIO_TITLE to itemToPlay.title,
                    LiveAppPropertyLabel.PODCAST_EPISODE_TITLE to itemToPlay.title,
                    LiveAppPropertyLabel.PODCAST_TILE to itemToPlay.genre,
                    LiveAppPropertyLabel.DURATION to itemToPlay.duration,
                    "%SECTION%" to itemToPlay.genre,
                    LiveAppPropertyLabel.SUB_SECTION to itemToPlay.genre,
                    LiveAppPropertyLabel.ELAPSED to elapsedValue,
                    "%CATEGORY%" to itemToPlay.category,
                    "%HEADLINE%" to itemToPlay.title
                )

// Add DATE only if available
                when (itemToPlay) {
                    is ExtendedTtsData -> propMap["%DATE%"] = itemToPlay.publishedDateTime
                    is AudioItem -> propMap["%DATE%"] = itemToPlay.publishedDateTime
                }
                // The event is sent only when the tracking manager implements ISdkTrackingManager.
                ReaderManagerInstance.getInstance()?.trackingManager.let { trackingManager ->
                    if (trackingManager is ISdkTrackingManager) {
                        trackingManager.trackEvent(
                            eventName,
                            propMap
                        )
                    }
                }
                Log.d(TAG, "play(): started id=${itemToPlay.id}, title=${itemToPlay.title}, elapsed=$elapsedValue")

            }
        }
        if (nextItem == null) {
            _audioPlaying.value = false
            shouldBePlaying = false
            Log.d(TAG, "play(): no items to play, audioPlaying=false")
        }
    }

    override fun getQueue(): ArrayList<IAudioItem> {
        return playQueue
    }

    override fun getCurrentItem(): IAudioItem? {
        return _currentItem.value
    }

    override fun getItemCount(): Int {
        return playQueue.size
    }

    /**
     * An item whose id matches the current item is ignored entirely, and no queue-change event is
     * sent for it. A copy already in the queue (found with equals) is moved, and the index is
     * applied after it is removed. Example: [A,B,C] with B added at index 0 becomes [A,C], then
     * [B,A,C].
     */
    override fun addItemToQueue(index: Int, item: IAudioItem) {
        Log.d(TAG, "addItemToQueue: id=${item.id}, title=${item.title}, index=$index, currentItem=${_currentItem.value?.id}")
        // Disallow the currently playing item from being added to queue
        if (item.id != _currentItem.value?.id) {
            val currIndex = playQueue.indexOf(item)
            if (currIndex > -1) {
                Log.d(TAG, "addItemToQueue: removing existing item at index=$currIndex")
                playQueue.removeAt(currIndex)
            }
            if (index > -1) {
                playQueue.add(index, item)
            } else {
                playQueue.add(item)
            }
            // The controller receives the same index, which can be -1 for an append.
            getAudioController(item)?.addItem(index, item)
            notifyQueueChanged()
        }
    }

    /**
     * The queue-change event is sent even when the item was not in the queue.
     */
    override fun removeItemFromQueue(item: IAudioItem) {
        Log.d(TAG, "removeItemFromQueue: id=${item.id}, title=${item.title}")
        playQueue.remove(item)
        getAudioController(item)?.removeItem(item)
        notifyQueueChanged()
    }

    /**
     * Any Throwable from the event bus is printed so that queue edits still finish.
     */
    fun notifyQueueChanged() {
        try {
            ActionEventBus.sendActionEvent(ActionEvent("TTS_QUEUE_CHANGED"))
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    override fun getDefaultTTSPlayer(): TTSPlayer {
        return ttsPlayer
    }

    /**
     * The index is stored on whatever item is current, without comparing uuid to its id.
     */
    override fun onParagraphChange(uuid: String, paragraphIndex: Int) {
        _currentItem.value?.let {  currentItem->
            currentItem.position = paragraphIndex
        }
        Log.d(TAG, "onParagraphChange: id=$uuid, index=$paragraphIndex, currentItem=${_currentItem.value?.id}")
    }

    /**
     * The current item is always removed. When reading did not complete and items remain, nothing
     * is started, and the item stays in _currentItem.
     */
    override fun onPageReadComplete(isCompleted: Boolean) {
        val item = _currentItem.value
        item?.let { currentItem ->
            Log.d(TAG, "onPageReadComplete: id=${currentItem.id}, title=${currentItem.title}, isCompleted=$isCompleted, queueSize=${playQueue.size}")
            removeItemFromQueue(currentItem)
            if (isCompleted && playQueue.isNotEmpty()) {
                Log.d(TAG, "onPageReadComplete: auto-playing next item in queue")
                play()
            } else if (playQueue.isEmpty()) {
                Log.d(TAG, "onPageReadComplete: no more items in queue, marking audio as completed")
                _audioCompleted.value = true
                // Reset currentItem since nothing is playing anymore
                _currentItem.value = null
                _audioPlaying.value = false
                shouldBePlaying = false
            }
        }

    }

    /**
     * Only stored and returned here, starting at 0.
     */
    private var mBackButtonType: Int = 0

    override fun getBackButtonType(): Int {
        return mBackButtonType
    }

    override fun setBackButtonType(backButtonType: Int) {
        this.mBackButtonType = backButtonType

    }

}
