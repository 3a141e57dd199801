package com.sollario.livesdk.tts

import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Observer
import com.sollario.livesdk.SollaRioSdk
import com.sollario.livesdk.appconfig.AppConfig
import com.sollario.livesdk.enums.AudioBannerStates
import com.sollario.livesdk.ui.audio.AudioOverlay
import com.sollario.livesdk.ui.audio.AudioQueue
import com.sollario.livesdk.ui.shared.AudioSheets
import com.sollario.livesdk.ui.theme.ThemeBridge
import com.sollario.livesdk.utils.NavBarHighlightUtil
import com.sollario.livesdk.viewmodels.AudioSheetsViewModel
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.audio.IAudioItem
import com.sollario.reader_sdk.component.text_to_speech.ITTSCallback
import com.sollario.reader_sdk.component.text_to_speech.ITTSViewProvider

class AudioSheetsProvider(
    private val context: Context,
    private val audioSheetsViewModel: AudioSheetsViewModel
) : ITTSViewProvider {
    
    private var ttsCallback: ITTSCallback? = null
    private var isVisible: Boolean = false
    private var isComposeViewInitialized: Boolean = false
    
    // Add audio state monitoring to keep TTS UI visibility in sync
    private var bannerStateObserver: Observer<AudioBannerStates>? = null
    /**
     * This starts at Disabled so that an initial Disabled emission is not treated as the user
     * dismissing AudioSheets. The observer needs the previous value to detect a transition.
     */
    private var lastBannerState: AudioBannerStates = AudioBannerStates.Disabled
    /**
     * This starts as null so that the first visibility report is always recorded.
     */
    private var lastVisibilityState: Boolean? = null // Track previous visibility to avoid duplicate logs
    
    // Lazy ComposeView - only created when first needed to prevent memory leaks
    private val composeView: ComposeView by lazy {
        Log.d("TTS_AudioSheets", "Creating new ComposeView instance (lazy initialization)")
        ComposeView(context).apply {
            setContent {
                // The state reads Disabled until the LiveData emits, so nothing state-dependent is
                // drawn before then.
                val bannerState = audioSheetsViewModel.audioBannerState.observeAsState(AudioBannerStates.Disabled)
                val appTheme = ThemeBridge.wrapWithAppTheme
                
                // Get app config for overlay positioning
                val appConfig = remember { mutableStateOf<AppConfig?>(null) }
                // This runs once when the content first composes. Any failure leaves appConfig
                // null.
                LaunchedEffect(Unit) {
                    try {
                        appConfig.value = SollaRioSdk.getSollaRioSdkContainer().getAppConfigResponseUseCase()
                    } catch (e: Throwable) {
                        // Without a config the overlay is not shown
                    }
                }
                
                // This only acts when the value differs from the last one reported here. showTTS,
                // hideTTS and resetViews write isVisible without touching lastVisibilityState, so
                // a repeated report of the same value never overwrites their setting.
                val onVisibilityChanged: (Boolean) -> Unit = { isVisible ->
                    // Only log if visibility actually changed to reduce noise
                    if (lastVisibilityState != isVisible) {
                        // The first frames come from the stack-walking call itself, so only the
                        // nearest few callers appear.
                        val stackTrace = Thread.currentThread().stackTrace.take(4)
                        val caller = stackTrace.joinToString("\n") { "  at ${it.className}.${it.methodName}(${it.fileName}:${it.lineNumber})" }
                        Log.d("TTS_AudioSheets", "AudioSheets visibility changed: $isVisible\nCall stack:\n$caller")
                        lastVisibilityState = isVisible
                        // The lambda parameter shadows the property, so the qualified name is
                        // needed to update the provider's flag.
                        this@AudioSheetsProvider.isVisible = isVisible
                    }
                }
                
                // Both branches pass the same arguments, and only the theme wrapper differs, so
                // any change must be made in both.
                if (appTheme != null) {
                    appTheme {
                        AudioSheets(
                            viewModel = audioSheetsViewModel,
                            sdkAudioHelper = audioSheetsViewModel.sdkAudioHelper,
                            showNavigation = true, // SDK should manage its own bottom padding
                            contentPadding = PaddingValues(0.dp), // No extra padding for popup window
                            onVisibilityChanged = onVisibilityChanged
                        )
                    }
                } else {
                    AudioSheets(
                        viewModel = audioSheetsViewModel,
                        sdkAudioHelper = audioSheetsViewModel.sdkAudioHelper,
                        showNavigation = true, // SDK should manage its own bottom padding
                        contentPadding = PaddingValues(0.dp), // No extra padding for popup window
                        onVisibilityChanged = onVisibilityChanged
                    )
                }

                // Draw the AudioQueue on top when requested (simple overlay placement)
                if (bannerState.value == AudioBannerStates.AudioBannerDetails) {
                    if (appTheme != null) {
                        appTheme {
                            AudioQueue(
                                viewModel = audioSheetsViewModel,
                                sdkAudioHelper = audioSheetsViewModel.sdkAudioHelper
                            )
                        }
                    } else {
                        AudioQueue(
                            viewModel = audioSheetsViewModel,
                            sdkAudioHelper = audioSheetsViewModel.sdkAudioHelper
                        )
                    }
                }
                // Draw the floating AudioOverlay above the banner when requested
                if (bannerState.value == AudioBannerStates.AudioBannerOverLay) {
                    // The overlay is drawn only once the config has loaded. Until then, or after a
                    // failed load, the AudioBannerOverLay state draws nothing extra.
                    val cfg = appConfig.value
                    if (cfg != null) {
                        if (appTheme != null) {
                            appTheme {
                                AudioOverlay(
                                    appConfig = cfg,
                                    viewModel = audioSheetsViewModel,
                                    sdkAudioHelper = audioSheetsViewModel.sdkAudioHelper
                                )
                            }
                        } else {
                            AudioOverlay(
                                appConfig = cfg,
                                viewModel = audioSheetsViewModel,
                                sdkAudioHelper = audioSheetsViewModel.sdkAudioHelper
                            )
                        }
                    }
                }
            }
        }
    }
    
    // Track the current parent view for potential reuse
    var currentParent: ViewGroup? = null
        /**
         * Only this class updates this value, through attach, detach, onAttachedToParent and
         * onDestroy.
         */
        private set
    
    /**
     * The observer is registered with observeForever, so it is not tied to any lifecycle. It stays
     * active until onDestroy removes it.
     */
    init {
        // Set up audio state monitoring
        setupAudioStateObservers()
    }
    
    /**
     * isVisible is set before playback starts. Exceptions are swallowed, so a failure later in
     * this method leaves the flag true.
     */
    override fun showTTS(audioItem: IAudioItem) {
        try {
            Log.d("TTS_AudioSheets", "showTTS called with audioItem: ${audioItem.title}")
            Log.d("TTS_SYNC", "Provider.showTTS: id=${audioItem.id}, title=${audioItem.title}")
            isVisible = true

            audioSheetsViewModel.setColdStarts(false)
            // Route through SollaRioSdk to start playback of the item
            SollaRioSdk.audioButtonPressed(audioItem)
        
            // Get ActionManager to notify observers about visibility change
            val actionManager = ReaderManagerInstance.getInstance().getActionManager()
            
            // Notify observers that TTS dialog is now visible
            val showAction = Action(Action.ActionName.TTS_DIALOG_VISIBILITY_CHANGED, "AudioSheetsProvider")
            // Default params are added before VISIBILITY is added to the action.
            actionManager.addDefaultParams(showAction)
            showAction.addParam(Action.ActionParam.VISIBILITY, View.VISIBLE)
            actionManager.notify(showAction)
            
            // Also notify with the alternate event name
            val toggleAction = Action(Action.ActionName.TTS_TOGGLE_VISIBILITY, "AudioSheetsProvider")
            actionManager.addDefaultParams(toggleAction)
            toggleAction.addParam(Action.ActionParam.VISIBILITY, View.VISIBLE)
            actionManager.notify(toggleAction)
        } catch (e: Throwable) {
            e.printStackTrace()
            // Defensive: prevent host app crashes during TTS initialization
        }
    }
    
    /**
     * No visibility actions are sent here. The GONE notifications come only from the banner-state
     * observer when the state moves into Disabled.
     */
    override fun hideTTS() {
        try {
            Log.d("TTS_AudioSheets", "hideTTS called")
            Log.d("TTS_SYNC", "Provider.hideTTS: hiding")
            isVisible = false
            audioSheetsViewModel.hideTTS()
            audioSheetsViewModel.sdkAudioHelper.stop()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }
    
    /**
     * This flag is written by showTTS, hideTTS, resetViews and the composed onVisibilityChanged
     * callback.
     */
    override fun isTTSVisible(): Boolean {
        // Return our internal state instead of actual view visibility
        return isVisible
    }
    
    override fun setTTSCallback(callback: ITTSCallback) {
        this.ttsCallback = callback
    }

    /**
     * Bookmark state is ignored by this provider.
     */
    override fun setBookMarked(bookMarked: Boolean) {}

    /**
     * The first call only marks the view as handed out. Later calls detach the shared ComposeView
     * from its old parent so the caller can add it without hitting an existing parent. The same
     * instance is always returned.
     */
    override fun getView(): View {
        // Always return the same ComposeView instance to prevent ViewModel recreation
        // when moving between parents
        if (!isComposeViewInitialized) {
            Log.d("TTS_AudioSheets", "Initializing composeView for the first time")
            isComposeViewInitialized = true
        } else {
            Log.d("TTS_AudioSheets", "Reusing existing composeView instance - detaching from previous parent if needed")
            // Detach from any existing parent before returning
            detachFromCurrentParent()
        }
        
        return composeView
    }
    // Detach the ComposeView from its current parent if attached
    private fun detachFromCurrentParent() {
        try {
            // A parent that is not a ViewGroup is left alone. currentParent is cleared only when a
            // removal actually happens.
            val parent = composeView.parent as? ViewGroup
            if (parent != null) {
                Log.d("TTS_AudioSheets", "Detaching ComposeView from current parent: ${parent.javaClass.simpleName}")
                parent.removeView(composeView)
                currentParent = null
            }
        } catch (e: Exception) {
            Log.e("TTS_AudioSheets", "Error detaching ComposeView from parent", e)
        }
    }
    
    // Method to attach ComposeView to a parent (called externally)
    fun attachToParent(newParent: ViewGroup) {
        try {
            // First detach from any existing parent
            detachFromCurrentParent()
            
            // Then attach to new parent
            Log.d("TTS_AudioSheets", "Attaching ComposeView to new parent: ${newParent.javaClass.simpleName}")
            newParent.addView(composeView)
            currentParent = newParent
        } catch (e: Exception) {
            Log.e("TTS_AudioSheets", "Error attaching ComposeView to parent", e)
        }
    }
    
    // Method to let external callers know when the view has been attached
    fun onAttachedToParent(parent: ViewGroup) {
        Log.d("TTS_AudioSheets", "ComposeView externally attached to parent: ${parent.javaClass.simpleName}")
        currentParent = parent
    }
    
    // Method to check if attached to parent
    fun isAttachedToParent(): Boolean {
        // This checks the view's real parent, which can differ from currentParent when the view
        // was added or removed elsewhere.
        return composeView.parent != null
    }

    /**
     * The steps run in this order: detach the view, remove the forever observer, then clear the
     * view model. The lazy ComposeView cannot be reset, so the same instance is reused afterwards.
     * Resetting the flag makes the next getView take the first-call path.
     */
    override fun onDestroy() {
        Log.d("TTS_AudioSheets", "AudioSheetsProvider onDestroy called")
        
        // Detach from current parent
        detachFromCurrentParent()
        
        // Clear ViewModel state and callbacks
        bannerStateObserver?.let { observer ->
            audioSheetsViewModel.audioBannerState.removeObserver(observer)
        }
        ttsCallback = null
        
        // IMPORTANT: Clear the ViewModel state to prevent memory leaks
        audioSheetsViewModel.clear()
        
        // Reset isComposeViewInitialized flag
        isComposeViewInitialized = false
        
        // Clear current parent reference
        currentParent = null
    }
    
    /**
     * The position is applied only when the id matches the current item's id. Otherwise the update
     * is ignored. The controller lookup affects only logging.
     */
    override fun onParagraphProgressUpdate(id: String?, index: Int) {
        try {
            Log.d("TTS_AudioSheets", "onParagraphProgressUpdate called with id: $id, index: $index")
            Log.d("TTS_SYNC", "Provider.onParagraphProgressUpdate: id=$id, index=$index")
            
            // Get the current audio item using the sdkAudioHelper
            val currentItem = audioSheetsViewModel.sdkAudioHelper.getCurrentItem()
            
            if (currentItem != null && currentItem.id == id) {
                // Update the position of the audio item directly
                currentItem.setPosition(index)
                Log.d("TTS_AudioSheets", "Updated position for current item: ${currentItem.title} to index: $index")
                
                val audioController = audioSheetsViewModel.sdkAudioHelper.getAudioController(currentItem)
                if (audioController != null) {
                    // The position change will be reflected in the next UI update cycle
                    Log.d("TTS_AudioSheets", "Position update will be reflected in next UI update cycle")
                }
            } else {
                Log.d("TTS_AudioSheets", "No matching current item found for id: $id (current: ${currentItem?.id})")
            }
        } catch (e: Throwable) {
            Log.e("TTS_AudioSheets", "Error in onParagraphProgressUpdate", e)
            // Defensive: prevent host app crashes during progress updates
        }
    }
    
    /**
     * This returns false after moving to the banner. It returns true when there is no current
     * item, when the banner is already AudioBannerPlaying, or when an error occurs.
     */
    override fun onBackPressed(): Boolean {
        return try {
            Log.d("TTS_AudioSheets", "onBackPressed called - calling goToBanner() on AudioSheetsViewModel")
            val hasActiveAudio = audioSheetsViewModel.sdkAudioHelper.getCurrentItem() != null
            val currentState = audioSheetsViewModel.audioBannerState.value
            // Only navigate to banner if there is active audio and we're not already on it
            if (hasActiveAudio && currentState != AudioBannerStates.AudioBannerPlaying) {
                Log.d("TTS_SYNC", "Provider.onBackPressed: calling goToBanner")
                audioSheetsViewModel.goToBanner()
                false
            } else {
                true
            }
        } catch (e: Throwable) {
            Log.e("TTS_AudioSheets", "Error in onBackPressed", e)
            true
        }
    }
    
    /**
     * If the helper's LiveData or its value is null, or the value is false, this reports not
     * playing.
     */
    override fun isAudioPlaying(): Boolean {
        // Return true if audio is currently playing
        return audioSheetsViewModel.sdkAudioHelper.isAudioPlaying?.value == true
    }
    
    override fun shouldPersistDuringPageNavigation(): Boolean {
        // AudioSheetsProvider typically wants to persist audio playback 
        // when users navigate to different pages (continuous playback)
        return true
    }
    
    /**
     * The view is kept whenever the helper still has queued items, has a current item, or is
     * playing. Only when none of these holds are isVisible and the view model reset.
     */
    override fun resetViews() {
        Log.d("TTS_AudioSheets", "resetViews called")
        Log.d("TTS_SYNC", "Provider.resetViews: checking if should reset")

        // Only preserve the ComposeView if there is an actual active audio
        // session (an item present or playing). Do NOT rely solely on
        // viewModel.audioBannerState because that may remain in 'Playing'
        // state even after audio finished; that would cause the stale UI to
        // persist. Use these checks instead:
        val hasActiveAudio = audioSheetsViewModel.sdkAudioHelper.itemCount > 0 || audioSheetsViewModel.sdkAudioHelper.getCurrentItem() != null
        val isPlaying = audioSheetsViewModel.sdkAudioHelper.isAudioPlaying.value == true

        if (hasActiveAudio || isPlaying) {
            Log.d("TTS_AudioSheets", "resetViews: Audio is active (hasActiveAudio=$hasActiveAudio, isPlaying=$isPlaying), preserving AudioSheets state and ComposeView")
            Log.d("TTS_SYNC", "Provider.resetViews: audio active, skipping reset")
            // Don't reset anything - keep the AudioSheets UI as is
            // This ensures continuous playback across navigation
        } else {
            Log.d("TTS_AudioSheets", "resetViews: No active audio, resetting but preserving ComposeView for reuse")
            Log.d("TTS_SYNC", "Provider.resetViews: no audio, resetting")

            // Reset visible state so the UI can be shown again later if needed
            isVisible = false

            // Reset the view model state, but keep the ComposeView instance for reuse
            audioSheetsViewModel.reset()
        }
    }

    /**
     * Detaches the ComposeView from its current parent.
     */
    fun forceDetach() {
        Log.d("TTS_AudioSheets", "Force detaching ComposeView from parent")
        detachFromCurrentParent()
    }
    
    // ----------------------------------------
    // Audio State Monitoring
    // ----------------------------------------
    
    private fun setupAudioStateObservers() {
        // Monitor banner state changes to keep TTS UI visibility in sync
        bannerStateObserver = Observer<AudioBannerStates> { bannerState ->
            Log.d("TTS_AudioSheets", "Audio banner state changed: $bannerState (previous: $lastBannerState)")
            
            // Update nav bar button highlight state based on current playback state
            NavBarHighlightUtil.updateNavBarHighlightForCurrentPlayback()
            
            // Switching to Disabled from any other state means the user dismissed AudioSheets
            if (bannerState == AudioBannerStates.Disabled && lastBannerState != AudioBannerStates.Disabled) {
                Log.d("TTS_AudioSheets", "AudioSheets disabled by user, updating nav bar button state")
                
                // When user explicitly disables AudioSheets,
                // we should also stop the underlying audio system
                Log.d("TTS_AudioSheets", "User dismissed AudioSheets - stopping audio system")
                audioSheetsViewModel.sdkAudioHelper.stop()
                
                // Notify observers about the cleanup so the container is hidden
                try {
                    val actionManager = ReaderManagerInstance.getInstance().getActionManager()
                    val hideAction = Action(Action.ActionName.TTS_DIALOG_VISIBILITY_CHANGED, "AudioSheetsProvider")
                    actionManager.addDefaultParams(hideAction)
                    hideAction.addParam(Action.ActionParam.VISIBILITY, View.GONE)
                    actionManager.notify(hideAction)

                    val toggleAction = Action(Action.ActionName.TTS_TOGGLE_VISIBILITY, "AudioSheetsProvider")
                    actionManager.addDefaultParams(toggleAction)
                    toggleAction.addParam(Action.ActionParam.VISIBILITY, View.GONE)
                    actionManager.notify(toggleAction)
                } catch (_: Throwable) {}
            }
            // This is updated after the check so that the comparison above always uses the
            // previous state.
            lastBannerState = bannerState
        }
        
        // The observer was assigned just above, so it is non-null here.
        audioSheetsViewModel.audioBannerState.observeForever(bannerStateObserver!!)
    }
    
    private fun syncWithCurrentPlaybackState() {
        try {
            Log.d("TTS_AudioSheets", "Syncing with current playback state")
            Log.d("TTS_SYNC", "Provider.syncWithCurrentPlaybackState: start")
            
            // Check if audio is currently playing and show AudioSheets UI accordingly
            // Let PopupContainerActivity handle all nav bar button state management
            val isCurrentlyPlaying = audioSheetsViewModel.sdkAudioHelper.isAudioPlaying.value == true
            val currentItem = audioSheetsViewModel.sdkAudioHelper.getCurrentItem()
            
            Log.d("TTS_AudioSheets", "Current playback state - isPlaying: $isCurrentlyPlaying, currentItem: ${currentItem?.title}")
            Log.d("TTS_SYNC", "Provider.syncWithCurrentPlaybackState: isPlaying=$isCurrentlyPlaying, currentId=${currentItem?.id}")
            
            if (isCurrentlyPlaying && currentItem != null) {
                // Only auto-show AudioSheets if audio is actively playing
                Log.d("TTS_AudioSheets", "Audio is playing, showing AudioSheets UI")
                Log.d("TTS_SYNC", "Provider.sync: showing UI (playing)")
                isVisible = true
                audioSheetsViewModel.setColdStarts(false)
                audioSheetsViewModel.setAudioBannerState(AudioBannerStates.AudioBannerPlaying)
                lastBannerState = AudioBannerStates.AudioBannerPlaying
                
                // Let PopupContainerActivity handle nav bar button state - no direct calls here
                Log.d("TTS_AudioSheets", "AudioSheets UI shown, nav bar state will be handled by PopupContainerActivity")
            } else {
                // If no audio is playing, ensure AudioSheets stays hidden
                Log.d("TTS_AudioSheets", "No audio playing, ensuring UI is hidden (VM Disabled)")
                Log.d("TTS_SYNC", "Provider.sync: hiding UI (not playing)")
                isVisible = false
                
                // Let PopupContainerActivity handle nav bar button state - no direct calls here
            }
        } catch (e: Exception) {
            Log.e("TTS_AudioSheets", "Failed to sync with current playback state", e)
            Log.e("TTS_SYNC", "Provider.syncWithCurrentPlaybackState: error", e)
        }
    }
}
