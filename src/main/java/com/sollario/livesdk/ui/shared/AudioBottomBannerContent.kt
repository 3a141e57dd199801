/*
 * Draws a compact audio player banner inside a column, with a seek slider, an optional cover
 * image, an elapsed timer, a scrolling title and a play/pause button. The item shown is the
 * passed-in state, or the helper's current item when that state is null, and the helper's audio
 * controller for that item supplies the duration, timer text and playing flag and takes seek,
 * pause and resume calls. The view model controls whether the banner is visible, receives the
 * column scope, and toggles the large player when the banner is tapped. While the banner is
 * composed, it forces transparent system bars with light icons and puts the earlier bar settings
 * back when it leaves composition.
 */
package com.sollario.livesdk.ui.shared

import android.app.Activity
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.basicMarquee
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredHeightIn
import androidx.compose.foundation.layout.size
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalMinimumInteractiveComponentEnforcement
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.SwipeToDismissBox
import androidx.compose.material3.Text
import androidx.compose.material3.rememberSwipeToDismissBoxState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.sollario.livesdk.R
import com.sollario.livesdk.media.SDKAudioHelper
import com.sollario.livesdk.ui.theme.LocalCustomColorPalette
import com.sollario.livesdk.viewmodels.AudioSheetsViewModel
import com.sollario.reader_sdk.component.audio.IAudioItem
import com.sollario.reader_sdk.component.text_to_speech.TTSData

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Draws the banner inside the caller's column and registers that column scope with the view model.
 * currentPlayTime is read as milliseconds for ordinary audio and used unscaled for text-to-speech
 * items.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalFoundationApi::class, ExperimentalGlideComposeApi::class)
@Composable
fun ColumnScope.AudioBottomBanner(
    viewModel: AudioSheetsViewModel,
    sdkAudioHelper: SDKAudioHelper,
    currentItem: State<IAudioItem?>,
    currentPlayTime: MutableFloatState
) {
    // Local playing flag that picks the play or pause icon. The delayed check below sets it, and
    // the play button flips it.
    val mediaPlayerPlaying = remember { mutableStateOf(false) }

    val accent = LocalCustomColorPalette.current.accent
    // When this is true, the button shows the play icon whatever the local playing flag says.
    val audioCompleted =  viewModel.audioCompleted.collectAsStateWithLifecycle()

    // Active and inactive parts all use the accent, so played and unplayed track look the same and
    // only the thumb shows the position.
    val sliderColourScheme = SliderDefaults.colors(
        thumbColor = accent,
        activeTrackColor = accent,
        activeTickColor = accent,
        inactiveTrackColor = accent,
        inactiveTickColor = accent,
    )

    // Taken again whenever the current item changes, so the title follows the queue.
    val title = remember(currentItem.value) { (currentItem.value ?: sdkAudioHelper.currentItem)?.title ?: "" }
    val boxBackground: Color = LocalCustomColorPalette.current.background
    // Runs on every composition, so the view model always holds the latest scope.
    viewModel.setBottomBanner(this@AudioBottomBanner)
    // Runs on every composition and is not tied to the composition, so it keeps running after the
    // banner leaves. After 100 ms it copies the controller's isPlaying into the local flag, and
    // uses false when there is no controller. If the value changes, the banner recomposes and this
    // check runs again.
    CoroutineScope(Dispatchers.Main).launch {
        delay(100)
        mediaPlayerPlaying.value = sdkAudioHelper.getAudioController(currentItem.value ?:  sdkAudioHelper.currentItem)?.isPlaying() ?: false
    }

    // Fades the whole banner in or out as the view model's hidden flag changes.
    AnimatedVisibility (
        enter = fadeIn(),
        exit = fadeOut(),
        visible = !viewModel.audioBannerHidden.collectAsStateWithLifecycle().value
    ) {
        SwipeToDismissBox(
            state = rememberSwipeToDismissBoxState(),
            backgroundContent = {},
        ) {
            // A tap anywhere that an inner clickable does not take flips the large player open or
            // closed, based on the view model's current value.
            Column(

                modifier = Modifier
                    .background(boxBackground)
                    .clickable(onClick = {
                        viewModel.setPlayerOpen(!viewModel.audioShowBigPlayer.value)
                    }),
            ) {
                CustomDivider()

                val currentAudioItem: IAudioItem? = currentItem.value ?: sdkAudioHelper.currentItem
                val audio = sdkAudioHelper.getAudioController(currentAudioItem)

                // Upper end of the slider range. With no controller it falls back to 1, so the
                // range 0..1 is still valid.
                val audioMaxDuration: Float = audio?.currentDuration?.toFloat() ?: 1f
                // Milliseconds to seconds. For example, 45000 gives 45, which is then compared
                // with the controller's currentDuration.
                var audioPlayTime = currentPlayTime.floatValue/1000

                // Text-to-speech play time is used unscaled
                if (currentAudioItem is TTSData){
                    // For example, a text-to-speech play time of 12 stays 12 on the slider.
                    audioPlayTime = currentPlayTime.floatValue
                }

                // Turns off the minimum touch-target size inside this block, so the slider can
                // stay as thin as its 12 dp height.
                CompositionLocalProvider(
                    LocalMinimumInteractiveComponentEnforcement provides false,
                ) {
                    val systemUiController = rememberSystemUiController()
                    // Null when the context is not an Activity. The saved colours then fall back
                    // to Color(0), which is fully transparent.
                    val window = (LocalContext.current as? Activity)?.window
                    val oldBottomNavigationColor = remember { mutableStateOf(Color(window?.navigationBarColor ?: 0)) }

                    // Makes the system bars transparent with light icons while the banner is
                    // composed. On dispose, each bar gets its saved colour and icon darkness back.
                    DisposableEffect(systemUiController) {
                        // Taken again when the effect starts, so onDispose restores the colour
                        // that was active at that moment and not the one from the first
                        // composition.
                        oldBottomNavigationColor.value = Color(window?.navigationBarColor ?: 0)
                        val oldStatusBarColor = Color(window?.statusBarColor ?: 0)
                        // Icon darkness is saved before the call below sets it to light, so
                        // onDispose can put back each bar's own setting.
                        val statusBarDarkIcons = systemUiController.statusBarDarkContentEnabled
                        val navigationBarDarkIcons = systemUiController.navigationBarDarkContentEnabled

                        systemUiController.setSystemBarsColor(
                            color = Color.Transparent,
                            darkIcons = false
                        )
                        systemUiController.navigationBarDarkContentEnabled = false

                        onDispose {
                            systemUiController.setStatusBarColor(oldStatusBarColor, statusBarDarkIcons)
                            systemUiController.setNavigationBarColor(
                                color = oldBottomNavigationColor.value,
                                darkIcons = navigationBarDarkIcons
                            )
                        }
                    }

                    // onValueChange looks up the item and controller again at drag time. It passes
                    // the raw slider value, truncated to Long, to seekTo, so a drag to 37.8 seeks
                    // to 37 in the slider's unit. The 44 dp x offset shifts the slider right while
                    // it keeps its full width.
                    Slider(
                        value = audioPlayTime,
                        onValueChange = {
                            var currentAudioItem: IAudioItem? = currentItem.value ?: sdkAudioHelper.currentItem
                            val audio = sdkAudioHelper.getAudioController(currentAudioItem)
                            audio?.seekTo(it.toLong())
                        },
                        valueRange = 0f..audioMaxDuration,
                        colors = sliderColourScheme,
                        modifier = Modifier.fillMaxWidth()
                            .requiredHeightIn(min = 8.dp, max = 58.dp)
                            .height(12.dp)
                            .offset(x = 44.dp, y = (-5).dp)
                    )
                }

                // Row order from left to right: optional image, then the text column, then the
                // play/pause button.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(0.dp, 0.dp)
                        .background(boxBackground),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {

                    // Controller fetched again for the timer text. With no controller the timer
                    // line is empty.
                    val audio = sdkAudioHelper.getAudioController(currentAudioItem)
                    val timerValue = audio?.formattedTimer() ?: ""

                    val currentImage: String? = currentAudioItem?.image
                    // The image is added only when the item has one. Without it, the text column
                    // starts at the row's left edge.
                    if (currentImage != null) {

                        DisplayImageFromUrl(
                            currentImage,
                            modifier = Modifier.size(62.dp)
                                .padding(8.dp, 8.dp, 4.dp,8.dp),
                        )
                    }
                    // Weight 1 gives this column all the width the image and button leave, which
                    // keeps the button at the right end.
                    Column(modifier = Modifier.weight(1f).padding(8.dp,0.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        Row(
                            modifier = Modifier.padding(4.dp, 0.dp,0.dp,8.dp),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.Top,
                        ) {
                            // The headphones icon comes before the timer text on the first line.
                            Icon(
                                painter = painterResource(id = R.drawable.headphones),
                                contentDescription = "",
                                modifier =  Modifier.size(16.dp),
                                tint = LocalCustomColorPalette.current.iconTintColor
                            )

                            Text(
                                text = timerValue,
                                modifier = Modifier.padding(horizontal = 8.dp, vertical = 0.dp),
                                style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Normal),
                                fontSize = 14.sp,
                            )
                        }

                        // Kept to one line. basicMarquee scrolls the title when it is wider than
                        // the column.
                        Text(
                            title,
                            modifier = Modifier.padding(horizontal = 0.dp, vertical = 0.dp)
                                .basicMarquee(),
                            style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Normal),
                            fontSize = 14.sp,
                            maxLines = 1,
                        )
                    }

                    // Completed audio always shows play. Otherwise the icon shows pause while the
                    // local flag says the audio is playing.
                    val icon = if (audioCompleted.value == true){
                        painterResource(R.drawable.play)
                    } else{
                        if (mediaPlayerPlaying.value) painterResource(R.drawable.pause) else painterResource(
                            R.drawable.play
                        )
                    }

                    // Weight 0.1 sits beside the text column's weight 1, so the button gets a
                    // small share of the row.
                    Image(
                        modifier = Modifier.size(24.dp)
                            .padding(8.dp, 0.dp)
                            .weight(0.1f)
                            .clickable(onClick = {

                                if (!mediaPlayerPlaying.value){
                                    // Called with false only when the button is about to start
                                    // playback, before the flag is flipped.
                                    sdkAudioHelper.PauseCancelAndUnloadAudio(false)
                                }

                                mediaPlayerPlaying.value = !mediaPlayerPlaying.value
                                var currentAudioItem: IAudioItem? = sdkAudioHelper.currentItem
                                val audio = sdkAudioHelper.getAudioController(currentAudioItem)
                                if (mediaPlayerPlaying.value) {
                                    audio?.resume()
                                } else {
                                    audio?.pause()
                                }
                            }),
                        painter = icon,
                        contentDescription = "",
                        colorFilter = ColorFilter.tint(accent),
                    )
                }
            }
        }
    }
}
