/*
 * Draws the audio banner for the item in the currentItem state, using the controller that
 * sdkAudioHelper returns for that item. One effect, started once, hands a one-second ticker, the
 * view model, the currentItem state and a banner-owned playTime state to audioBannerTicker. Each
 * recomposition turns that reading into the slider position, and the controller's duration into
 * the slider range. The play icon comes from isPlaying and audioCompleted. Taps go to
 * OpenAudioDetails and PlayPauseAudio, which receive the view model and the helper.
 */
package com.sollario.livesdk.ui.shared

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.basicMarquee
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SliderColors
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.sollario.livesdk.R
import com.sollario.livesdk.media.AudioItem
import com.sollario.livesdk.media.SDKAudioHelper
import com.sollario.livesdk.ui.theme.LocalCustomColorPalette
import com.sollario.livesdk.viewmodels.AudioSheetsViewModel
import com.sollario.reader_sdk.component.audio.IAudioItem
import kotlinx.coroutines.channels.ticker

/**
 * The banner row: the progress slider on top, then the item's image, its progress text and title,
 * and the play/pause button. Tapping the row opens the queue details.
 *
 * currentPlayTime seeds the player's position: milliseconds for a podcast, which the slider shows in
 * seconds, and the paragraph index for an article.
 */
@OptIn(ExperimentalFoundationApi::class, ExperimentalGlideComposeApi::class)
@Composable
fun AudioBannerContent(
    backgroundColor: Color,
    viewModel: AudioSheetsViewModel,
    sdkAudioHelper: SDKAudioHelper,
    currentItem: State<IAudioItem?>,
    currentPlayTime: Float,
    sliderColors: SliderColors,
    audioCompleted: State<Boolean?>,
    accent: Color,
    title: String,
    isPlaying: State<Boolean?>
) {
    // Reading the state here subscribes the banner, so a new current item recomposes it and
    // fetches a matching controller.
    val item = currentItem.value
    // May be null, and then the duration falls to 0 and the timer text is empty.
    val audioController = sdkAudioHelper.getAudioController(item)
    // The banner ticker keeps its own reading of the position, seeded with the banner's, and
    // closes the sheets once the queue is empty.
    val playTime = remember { mutableFloatStateOf(currentPlayTime) }
    // Keyed on Unit, so the ticker starts once per entry into composition and is not restarted
    // when the item changes; it is handed the currentItem state rather than its value so it can
    // see later items. Leaving composition cancels this coroutine.
    LaunchedEffect(Unit) {
        // The ticker first fires after one second and then every second.
        audioBannerTicker(ticker(delayMillis = 1_000, initialDelayMillis = 1_000), sdkAudioHelper, {}, viewModel, currentItem, playTime)
    }
    // For an AudioItem the millisecond reading becomes seconds, for example 90000 becomes 90; any
    // other item's reading is used unchanged.
    val position = if (item is AudioItem) playTime.floatValue / 1000 else playTime.floatValue
    // No controller or no duration gives 0.
    val duration = audioController?.currentDuration?.toFloat() ?: 0f
    // A completed queue always shows the play icon.
    val playing = remember(isPlaying, audioCompleted) {
        // Null counts as not playing; for example isPlaying true with audioCompleted null shows
        // pause, and with audioCompleted true shows play.
        derivedStateOf { isPlaying.value == true && audioCompleted.value != true }
    }

    // The click sits on the outer column, so any tap the slider or the play button does not
    // consume opens the details.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(backgroundColor)
            .clickable(onClick = OpenAudioDetails(viewModel))
    ) {
        CustomDivider()
        // AudioSliderContent returns a composable lambda, which is invoked at once.
        AudioSliderContent(position, duration, sliderColors, sdkAudioHelper, currentItem)()

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 4.dp, end = 8.dp, bottom = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // With no image nothing takes its place, so the text column starts at the row's edge.
            item?.image?.let { image ->
                DisplayImageFromUrl(
                    image,
                    modifier = Modifier
                        .size(56.dp)
                        .padding(4.dp)
                )
            }
            // The weight gives this column all the remaining width, which keeps the play button at
            // the row's end.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .padding(horizontal = 8.dp)
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Decorative, hence the empty content description.
                    Icon(
                        painter = painterResource(id = R.drawable.headphones),
                        contentDescription = "",
                        modifier = Modifier.size(16.dp),
                        tint = LocalCustomColorPalette.current.iconTintColor
                    )
                    // The controller's own formatted timer text.
                    Text(
                        text = audioController?.formattedTimer() ?: "",
                        modifier = Modifier.padding(horizontal = 8.dp),
                        style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Normal),
                        fontSize = 12.sp
                    )
                }
                // The marquee scrolls a title longer than the width while keeping it on one line.
                Text(
                    text = title,
                    modifier = Modifier
                        .padding(top = 4.dp)
                        .basicMarquee(),
                    style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Bold),
                    fontSize = 14.sp,
                    maxLines = 1
                )
            }
            // The handler gets the derived state rather than a Boolean, so it can read the value
            // current at the moment of the tap.
            Image(
                painter = painterResource(if (playing.value) R.drawable.pause else R.drawable.play),
                contentDescription = if (playing.value) "Pause" else "Play",
                modifier = Modifier
                    .size(40.dp)
                    .clickable(onClick = PlayPauseAudio(sdkAudioHelper, playing))
                    .padding(8.dp),
                colorFilter = ColorFilter.tint(accent)
            )
        }
    }
}
