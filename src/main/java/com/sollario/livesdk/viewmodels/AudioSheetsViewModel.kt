package com.sollario.livesdk.viewmodels

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asFlow
import androidx.lifecycle.viewModelScope
import androidx.compose.foundation.layout.ColumnScope
import com.sollario.livesdk.SollaRioSdk
import com.sollario.livesdk.enums.AudioBannerStates
import com.sollario.livesdk.media.SDKAudioHelper
import com.sollario.reader_sdk.component.audio.IAudioItem
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

class AudioSheetsViewModel @Inject constructor (
    val sdkAudioHelper: SDKAudioHelper,
) : ViewModel() {

    private var coldStarts = false
    private val _audioBannerState: MutableLiveData<AudioBannerStates> = MutableLiveData(AudioBannerStates.Disabled)
    var lastAudioItem: IAudioItem? = null

    val audioBannerState: LiveData<AudioBannerStates>
        get() = _audioBannerState


    /**
     * Observer to handle audio button presses
     */
    private val observer: Observer<IAudioItem> = Observer { audioItem ->
        try {
            Log.d("TTS_SYNC", "VM.observer: received item title=${audioItem.title}, id=${audioItem.id}, coldStarts=${coldStarts}, banner=${_audioBannerState.value}")
            Log.d("TTS_AudioSheets", "Observer received audioItem: ${audioItem.title}, coldStarts: $coldStarts")
            // While coldStarts is set, exactly one press is ignored, and the flag clears itself
            // below, so the next press is processed normally.
            if(!coldStarts) {
                Log.d("TTS_AudioSheets", "Processing audioItem: ${audioItem.title}, current state: ${_audioBannerState.value}")
                // This is stored before any branch, so playNow and addToQueue act on this press
                // even when only the overlay is shown.
                lastAudioItem = audioItem
                // Precompute playback context
                val playbackActive = sdkAudioHelper.itemCount > 0 || sdkAudioHelper.currentItem != null
                val current = sdkAudioHelper.currentItem
                val queue = sdkAudioHelper.getQueue()
                // An empty queue gives false, and a queue holding only this id gives false too.
                val hasDifferentInQueue = queue.any { it.id != audioItem.id }
                // This is false when nothing is current and the queue is empty, or when both hold
                // only this item's id.
                val hasOthersActive = (current != null && current.id != audioItem.id) || hasDifferentInQueue

                when (_audioBannerState.value) {
                    // The item only starts straight away when nothing else is current or queued.
                    AudioBannerStates.Disabled -> {
                        // If a DIFFERENT audio is playing (current differs or queue has other items), show the overlay instead of switching
                        if (playbackActive && hasOthersActive) {
                            Log.d("TTS_SYNC", "VM.observer: Disabled but system playing -> show overlay")
                            _audioBannerState.value = AudioBannerStates.AudioBannerOverLay
                        } else {
                            Log.d("TTS_SYNC", "VM.observer: Disabled -> Playing (start new playback)")
                            _audioBannerState.value = AudioBannerStates.AudioBannerPlaying
                            sdkAudioHelper.audioPressed(audioItem, true)
                        }
                    }
                    // In these visible states a press never calls the helper. It only picks
                    // overlay or Playing, and playback then waits for playNow or addToQueue.
                    AudioBannerStates.AudioBannerPlaying,
                    AudioBannerStates.AudioBannerOverLay,
                    AudioBannerStates.AudioBannerDetails -> {
                        // If a DIFFERENT audio is active or queued, show the options overlay
                        if (hasOthersActive) {
                            Log.d("TTS_SYNC", "VM.observer: active -> show overlay (different item)")
                            _audioBannerState.value = AudioBannerStates.AudioBannerOverLay
                        } else {
                            // Pressing the same active item while playing should keep playing
                            Log.d("TTS_SYNC", "VM.observer: active -> same item pressed; keep Playing")
                            _audioBannerState.value = AudioBannerStates.AudioBannerPlaying
                        }
                    }
                    else -> {
                        // Fallback
                        Log.d("TTS_SYNC", "VM.observer: fallback -> Playing")
                        // This covers any other state, including a null value. It starts the item
                        // at once and also calls play.
                        _audioBannerState.value = AudioBannerStates.AudioBannerPlaying
                        sdkAudioHelper.audioPressed(audioItem, true)
                        sdkAudioHelper.play()
                    }
                }
            } else {
                Log.d("TTS_AudioSheets", "Cold start active - suppressing auto play from observer")
                Log.d("TTS_SYNC", "VM.observer: coldStart=true, suppressing once")
                // Resetting here makes the suppression one-shot, even if setColdStarts(true) is
                // never undone.
                coldStarts = false
            }

        } catch (ex: Throwable) {
            // Any throw is printed and swallowed, leaving the banner in whatever state was set
            // before it.
            ex.printStackTrace()
        }
    }

    init {
        Log.d("TTS_SYNC", "VM.init: coldStarts=$coldStarts")
        Log.d("TTS_AudioSheets", "Initializing AudioSheetsViewModel - coldStarts: $coldStarts")
        // observeForever ties this to no lifecycle, so the observer stays registered until clear
        // removes it.
        SollaRioSdk.audioButtonPressedEvent.observeForever(observer)
        Log.d("TTS_AudioSheets", "Observer registered for audioButtonPressedEvent")
    }

    /**
     * Play the last pressed audio item
     */
    fun playNow() {
        Log.d("TTS_SYNC", "VM.playNow: lastAudioItem=${lastAudioItem?.id}")
        lastAudioItem?.let {
            sdkAudioHelper.audioPressed(it, true)
        }

        // The banner switches to Playing even when lastAudioItem is null.
        _audioBannerState.value = AudioBannerStates.AudioBannerPlaying
    }

    /**
     * Add the last pressed audio item to the queue
     */
    fun addToQueue() {
        Log.d("TTS_SYNC", "VM.addToQueue: lastAudioItem=${lastAudioItem?.id}")
        lastAudioItem?.let {
            // The second argument is false here and true in playNow, which is the only difference
            // between the two calls.
            sdkAudioHelper.audioPressed(it, false)
        }
        _audioBannerState.value = AudioBannerStates.AudioBannerPlaying
    }

    /**
     * Navigate to the queue details
     */
    fun goToQueue() {
        Log.d("TTS_SYNC", "VM.goToQueue")
        _audioBannerState.value = AudioBannerStates.AudioBannerDetails
    }

    /**
     * Navigate to the banner playing state
     */
    fun goToBanner() {
        Log.d("TTS_SYNC", "VM.goToBanner")
        _audioBannerState.value = AudioBannerStates.AudioBannerPlaying
    }

    // Allow external control of the banner state
    fun setAudioBannerState(newState: AudioBannerStates) {
        Log.d("TTS_SYNC", "VM.setAudioBannerState: ${_audioBannerState.value} -> ${newState}")
        // Top five frames of the current call stack, one per line
        val stackTrace = Thread.currentThread().stackTrace.take(5).joinToString("\n") {
            "  at ${it.className}.${it.methodName}:${it.lineNumber}"
        }
        // The first captured frames belong to Thread.getStackTrace itself, so fewer than five
        // callers appear.
        Log.d("TTS_AudioSheets", "setAudioBannerState called: ${_audioBannerState.value} -> ${newState}\nCall stack:\n" + stackTrace)
        _audioBannerState.value = newState
    }

    /**
     * Remove the audio button observer
     */
    fun clear() {
         if (SollaRioSdk.audioButtonPressedEvent.hasObservers()) {
            Log.d("TTS_SYNC", "VM.clear: removing observer")
             // Only this view model's observer is removed. Others on the shared event stay
             // registered.
             SollaRioSdk.audioButtonPressedEvent.removeObserver(observer)
         }
    }

    /**
     * Hide TTS by disabling the banner
     */
    fun hideTTS() {
        Log.d("TTS_SYNC", "VM.hideTTS")
        Log.d("TTS_AudioSheets", "hideTTS called")
        setAudioBannerState(AudioBannerStates.Disabled)
    }

    /**
     * Reset the view model state
     */
    fun reset() {
        Log.d("TTS_SYNC", "VM.reset")
        Log.d("TTS_AudioSheets", "reset called")
        setAudioBannerState(AudioBannerStates.Disabled)
        // This is cleared after the state change, so a later playNow or addToQueue only sets the
        // banner state.
        lastAudioItem = null
    }

    /**
     * Set cold start flag; while set, the next audio press is suppressed once
     */
    fun setColdStarts(value: Boolean) {
        Log.d("TTS_SYNC", "VM.setColdStarts: $value")
        Log.d("TTS_AudioSheets", "Setting coldStarts to: $value")
        coldStarts = value
    }

    private val _audioShowBigPlayer = MutableStateFlow(false)

    /**
     * Whether the queue details are open over the banner.
     */
    val audioShowBigPlayer: StateFlow<Boolean> = _audioShowBigPlayer

    /**
     * True while the sheets show nothing.
     */
    val audioBannerHidden: StateFlow<Boolean> = audioBannerState.asFlow()
        .map { it == AudioBannerStates.Disabled }
        .stateIn(viewModelScope, SharingStarted.Lazily, true)

    /**
     * True once the last queued item has ended.
     */
    val audioCompleted: StateFlow<Boolean> = sdkAudioHelper.onAudioCompletion().asFlow()
        .stateIn(viewModelScope, SharingStarted.Lazily, false)

    /**
     * The column the banner is drawn in.
     */
    var bottomBanner: ColumnScope? = null
        private set

    fun setBottomBanner(banner: ColumnScope) {
        bottomBanner = banner
    }

    /**
     * Opens the queue details over the banner, or closes them back to it.
     */
    fun setPlayerOpen(open: Boolean) {
        _audioShowBigPlayer.value = open
        setAudioBannerState(if (open) AudioBannerStates.AudioBannerDetails else AudioBannerStates.AudioBannerPlaying)
    }
}
