/*
 * Shows a swipe-dismissable audio banner at the bottom of the screen, driven by the view model's
 * banner state. AudioSheets observes that state. For the three banner states it renders
 * AudioBottomBanner and reports the banner visible; any other state reports it hidden.
 * AudioBottomBanner observes the helper's playing flag, current item and completion flag, and
 * reads the playback position once a second into local state for AudioBannerContent. A swipe, or
 * the last item completing at speed 1.0f, sets the state to Disabled, and AudioSheets then stops
 * rendering the banner.
 */
package com.sollario.livesdk.ui.shared

import android.util.Log
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.SwipeToDismissBox
import androidx.compose.material3.SwipeToDismissBoxValue
import androidx.compose.material3.rememberSwipeToDismissBoxState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import com.sollario.livesdk.R
import com.sollario.livesdk.SollaRioSdk
import com.sollario.livesdk.enums.AudioBannerStates
import com.sollario.livesdk.media.SDKAudioHelper
import com.sollario.livesdk.media.SDKAudioHelperImpl
import com.sollario.livesdk.ui.theme.LocalCustomColorPalette
import com.sollario.livesdk.viewmodels.AudioSheetsViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.ticker
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Both dependencies default to the SDK container's shared view model and its helper, so callers
 * usually pass only layout values and the visibility callback.
 */
@Composable
fun AudioSheets(
    viewModel: AudioSheetsViewModel = SollaRioSdk.sollaRioSdkContainer.audioSheetsViewModel,
    sdkAudioHelper: SDKAudioHelper = viewModel.sdkAudioHelper,
    showNavigation: Boolean,
    contentPadding: PaddingValues,
    onVisibilityChanged: (Boolean) -> Unit
)
{
    // Starts as Disabled until the LiveData emits, so the first frame reports the banner hidden.
    val audioBannerState = viewModel.audioBannerState.observeAsState(AudioBannerStates.Disabled)
    Log.d("AudioSheets", "Compose recomposition - audioBannerState: ${audioBannerState.value}")
    when(audioBannerState.value){
        AudioBannerStates.AudioBannerPlaying,
        AudioBannerStates.AudioBannerOverLay,
        AudioBannerStates.AudioBannerDetails->{
            Log.d("AudioSheets", "Rendering AudioBottomBanner for state: ${audioBannerState.value}")
            // Like the non-banner branch below, this runs on every recomposition.
            onVisibilityChanged(true)
            // Overlay and details states also enter this composable, but its animated content is
            // shown only for AudioBannerPlaying.
            AudioBottomBanner(
                viewModel = viewModel,
                sdkAudioHelper = sdkAudioHelper,
                audioBannerState = audioBannerState.value,
                padding = contentPadding,
                isShowing = onVisibilityChanged
            )
        }
        else -> {
            Log.d("AudioSheets", "AudioBannerState is ${audioBannerState.value} - not showing banner")
            onVisibilityChanged(false)
        }
    }
}


@Composable
fun AudioBottomBanner(
    viewModel: AudioSheetsViewModel,
    sdkAudioHelper: SDKAudioHelper,
    audioBannerState: AudioBannerStates,
    padding: PaddingValues,
    isShowing : (Boolean)-> Unit
) {
    // The completion flag is read from SDKAudioHelperImpl, so the helper must be that class or the
    // cast throws.
    val audioCompleted = (sdkAudioHelper as SDKAudioHelperImpl)._audioCompleted.observeAsState(false)
    val isPlaying = sdkAudioHelper.isAudioPlaying().observeAsState(false)
    val currentAudioItem = sdkAudioHelper.currentItem.observeAsState()
    val title = currentAudioItem.value?.title ?: ""

    // Slider position, remembered across recompositions and written only by the effect below.
    var currentPlayTime by remember { mutableFloatStateOf(0f) }

    // The lambda always returns false, so the box springs back instead of settling dismissed; the
    // banner goes away because the state becomes Disabled.
    val dismissState = rememberSwipeToDismissBoxState(
        confirmValueChange = {
            if (it == SwipeToDismissBoxValue.EndToStart){
                Log.d("AudioBottomBanner", "Dismissing audio via swipe")
                // Pauses first, then clears the controller's queue and resets controller and
                // helper; a null controller skips its two steps through the safe calls.
                sdkAudioHelper.pause()
                sdkAudioHelper.getAudioController()?.queue?.clear()
                sdkAudioHelper.getAudioController()?.reset()
                sdkAudioHelper.reset()
                isShowing(false)
                // Disabled sends AudioSheets into its non-banner branch on the next recomposition.
                viewModel.setAudioBannerState(AudioBannerStates.Disabled)
            }
            false
        }
    )
    
    val accent = MaterialTheme.colorScheme.primary
    // First tick fires after one second, then once per second. Made once for the composition and
    // cancelled when it ends.
    val ticker = remember { ticker(delayMillis = 1_000, initialDelayMillis = 1_000) }
    // Restarts when the banner state or the current item changes; the restart cancels the last
    // polling loop, which runs in the effect's own scope.
    LaunchedEffect(audioBannerState,currentAudioItem.value) {
        Log.d("AudioBottomBanner", "LaunchedEffect started for audioBannerState: $audioBannerState, currentItem: ${currentAudioItem.value?.title}")
        
        // Reset currentPlayTime for new audio items
        if (currentAudioItem.value != null) {
            // Seeds the slider at once for the new item instead of waiting for the first tick;
            // with no controller it starts at 0.
            currentPlayTime = sdkAudioHelper.getAudioController(currentAudioItem.value)?.currentPosition ?: 0f
            Log.d("AudioBottomBanner", "Reset currentPlayTime to: $currentPlayTime for new item")
        }
        
        // Child of the effect's scope, so a key change cancels this loop while the shared ticker
        // keeps running.
        launch(Dispatchers.Main) {
            for (event in ticker) {
                if(isActive){
                    // Position is refreshed only while playing, so a paused track keeps its last
                    // value.
                    if(sdkAudioHelper.isAudioPlaying().value == true){
                        currentPlayTime = sdkAudioHelper.getAudioController()?.currentPosition ?: 0f
                        Log.d("AudioBottomBanner", "Updated currentPlayTime: $currentPlayTime for item: ${currentAudioItem.value?.title}")
                    }
                    // All three must hold: last queue item, completion flag set, speed exactly
                    // 1.0f; at 1.5f, for example, the banner stays after the final track.
                    if(sdkAudioHelper.getAudioController()?.getIsLastItem() == true && sdkAudioHelper._audioCompleted.value == true && sdkAudioHelper.getAudioController()?.getAudioSpeed() == 1.0f)
                    {
                        // Close the 'dismiss view' when all tracks completed 
                        sdkAudioHelper._audioCompleted.postValue(false)
                        isShowing(false)
                        viewModel.setAudioBannerState(AudioBannerStates.Disabled)
                    }
                }
                else{
                    // Reached only when the loop's coroutine is no longer active; cancelling the
                    // channel ends the for loop.
                    ticker.cancel()
                }
            }
        }
    }

    // Keyed on Unit, so it cancels the ticker only when the banner leaves composition, not when
    // the LaunchedEffect restarts.
    DisposableEffect(Unit) {
        onDispose {
            ticker.cancel()
        }
    }

    // Background context to get color resources
    val context = LocalContext.current
    // Dark theme always uses the grey resource; light theme prefers the palette's status bar color
    // and falls back to the theme background when that is Unspecified.
    val backgroundColor = if (isSystemInDarkTheme()) 
        Color(context.getColor(R.color.ps_theme_darkGrey))
    else {
        if (LocalCustomColorPalette.current.statusBarColor != Color.Unspecified) LocalCustomColorPalette.current.statusBarColor
        else MaterialTheme.colorScheme.background
    }
    
    // Disabled thumb and tick also use the accent, so the slider looks the same when it is
    // disabled.
    val sliderColors = SliderDefaults.colors(
        thumbColor = accent,
        activeTrackColor = accent,
        inactiveTrackColor = LocalCustomColorPalette.current.uniqueGrayColor,
        activeTickColor = accent,
        disabledThumbColor = accent,
        disabledActiveTickColor = accent
    )
    
    // Slides in from its own full height when the state becomes AudioBannerPlaying, and slides
    // back down for the other banner states.
    AnimatedVisibility(
        visible = audioBannerState == AudioBannerStates.AudioBannerPlaying,
        enter = slideInVertically(initialOffsetY = { fullHeight -> fullHeight }),
        exit = slideOutVertically(targetOffsetY = { fullHeight -> fullHeight })
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding),
            contentAlignment = Alignment.BottomCenter,
        ) {
            SwipeToDismissBox(
                state = dismissState,
                backgroundContent = {},
                enableDismissFromStartToEnd = false,
                enableDismissFromEndToStart = true,
                content = {
                    AudioBannerContent(
                        backgroundColor,
                        viewModel,
                        sdkAudioHelper,
                        currentAudioItem,
                        currentPlayTime,
                        sliderColors,
                        audioCompleted,
                        accent,
                        title,
                        isPlaying
                    )
                })
        }
    }
}
