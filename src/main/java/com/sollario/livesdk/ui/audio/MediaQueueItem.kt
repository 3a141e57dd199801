/*
 * Draws one row of an audio queue list in Compose, plus a round play/pause button, a back-press
 * hook and a string-to-int helper. MediaQueueItem takes its duration-and-type line from the shared
 * SDKAudioHelper queue at the given index, while the passed item supplies the genre, title and
 * remove action. Index 0 is drawn as the now-playing entry, with a larger title, a thicker divider
 * and no drag handle, and index 1 opens the up-next section. BackPressHandler registers one
 * callback with the back dispatcher while it is composed and removes it on dispose.
 */
package com.sollario.livesdk.ui.audio

import androidx.activity.OnBackPressedCallback
import androidx.activity.OnBackPressedDispatcher
import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.graphics.toColorInt

import com.sollario.livesdk.R
import com.sollario.livesdk.media.AudioItem
import com.sollario.livesdk.media.SDKAudioHelper
import com.sollario.livesdk.ui.theme.LocalCustomColorPalette
import com.sollario.livesdk.util.formatTime
import com.sollario.livesdk.util.translation.TranslateString
import com.sollario.reader_sdk.component.audio.IAudioItem
import com.sollario.reader_sdk.component.text_to_speech.TTSData

import java.util.Locale

/**
 * A null item still draws the header, icon, queue text and divider, but leaves out the title and
 * remove row; the queue text depends only on index, not on item.
 */
@Composable
fun MediaQueueItem(
    sdkAudioHelper: SDKAudioHelper,
    item: IAudioItem?,
    index: Int,
    updatedQueue: () -> Unit,
    removeItem: (IAudioItem) -> Unit,
    skipPressed: () -> Unit,
    onSwipeToDelete: (IAudioItem) -> Unit = { },
    modifier: Modifier = Modifier.fillMaxWidth().padding(2.dp)
) {
    val gray = colorResource(R.color.ps_light_gray)

    val dynamicColors = LocalCustomColorPalette.current

    val textGray = dynamicColors.secondaryTextColor

    val nowPlayingLabel = TranslateString.getTranslation(stringResource(R.string.ps_now_playing))
    // Index 1 gets the up-next label and every other index gets now-playing, but the header is
    // only drawn for index <= 1, so index 0 shows now-playing and index 2 shows none.
    val listLabel = if (index == 1) {
        TranslateString.getTranslation(stringResource(R.string.ps_up_next))
    } else {
        nowPlayingLabel
    }

    Column {

        // getTranslation can return null here, in which case no header is drawn at all.
        listLabel?.let { label ->
            if (index <= 1) {
                Text(
                    text = label,
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                    color = if (isSystemInDarkTheme()) Color.White else Color.Black,
                    fontSize = 16.sp,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        }

        Card(
            shape = RectangleShape,
            modifier = modifier,
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.background,
            ),
        ) {
            // A null item or genre gives an empty string, which hides the genre line further down.
            val sectionTitle = item?.genre ?: ""

            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier.fillMaxWidth()
            ) {
                // The 0.9 weight pairs with the drag icon's 0.1; when index is 0 there is no icon,
                // so this column is the only weighted child and fills the row.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .weight(0.9f)
                ) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp, vertical = 8.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        Icon(
                            painterResource(id = R.drawable.headphones),
                            contentDescription = "",
                            modifier = Modifier
                                .padding(end = 8.dp)
                                .size(16.dp),
                            tint = textGray
                        )
                        // The bounds check keeps queue[index] from throwing; with an empty queue
                        // or an index at or past its size, the duration/type text is simply left
                        // out.
                        if (sdkAudioHelper.queue.isNotEmpty() && index < sdkAudioHelper.queue.size) {
                            val queueItem = sdkAudioHelper.queue[index]

                            // TTS entries carry no length, so their line reads " Article" with a
                            // leading space; AudioItem lengths go through formatTime.
                            val time = when (queueItem) {
                                is TTSData -> ""
                                is AudioItem -> queueItem.audioLengthString.formatTime()
                                else -> ""
                            }
                            // Only an exact match on TTSData.TYPE is called an article; every
                            // other type is labelled a podcast.
                            val type =
                                if (queueItem.type == TTSData.TYPE) "Article" else "Podcast"

                            val timeWithType = "${time} $type"

                            Text(
                                text = timeWithType,
                                color = textGray,
                                modifier = Modifier.weight(1f),
                                fontWeight = FontWeight.Normal,
                                fontSize = 12.sp,
                                style = MaterialTheme.typography.bodyLarge
                            )
                        }
                    }
                    if (sectionTitle.isNotEmpty()) {
                        Text(
                            text = sectionTitle.uppercase(Locale.ROOT),
                            fontWeight = FontWeight.Normal,
                            fontSize = 12.sp,
                            style = MaterialTheme.typography.bodyLarge,
                            modifier = Modifier.padding(horizontal = 16.dp, vertical = 0.dp)
                        )
                    }

                    item?.let {
                        Text(
                            text = it.title ?: "",
                            fontWeight = FontWeight.Bold,
                            fontSize = if (index < 1) 18.sp else 14.sp,
                            style = MaterialTheme.typography.bodyMedium,
                            modifier = Modifier.padding(start = 16.dp, end = 16.dp, top = 8.dp)
                        )
                        Row(
                            modifier = Modifier
                                .padding(8.dp)
                                .clickable {
                                    // Removing the entry at index 0 means skipping the current
                                    // track through skipPressed; any other position is handed to
                                    // removeItem with this row's item.
                                    if (index != 0)
                                        removeItem(item)
                                    else
                                        skipPressed()
                                },
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Icon(
                                painter = painterResource(R.drawable.bin),
                                contentDescription = "",
                                Modifier
                                    .padding(horizontal = 8.dp, vertical = 0.dp)
                                    .size(16.dp)
                            )
                            // If the translation is null, only the bin icon is shown, though the
                            // row stays clickable.
                            TranslateString.getTranslation(stringResource(R.string.ps_remove))?.let { removeLabel ->
                                Text(
                                    text = removeLabel,
                                    fontSize = 10.sp,
                                    fontWeight = FontWeight.Normal,
                                    style = MaterialTheme.typography.bodyLarge
                                )
                            }
                        }
                    }

                }
                // Only queued entries get the drag handle; the now-playing row has none.
                if (index>0) {
                    Icon(
                        painter = painterResource(R.drawable.queue_icon),
                        contentDescription = "Draggable Content",
                        Modifier
                            .weight(0.1f)
                            .padding(end = 16.dp),
                        tint = Color("#d7d7d7".toColorInt()),
                    )
                }
            }
        }
        HorizontalDivider(
            modifier = Modifier.padding(horizontal = if (index>0) 16.dp else 0.dp , vertical = 8.dp),
            thickness = if (index>0) 2.dp else 4.dp,
            color = gray
        )
    }

}

/**
 * Parses through Float and truncates toward zero, so "3.9" gives 3 and "-2.5" gives -2; an empty
 * string gives 0, and any other non-numeric text throws NumberFormatException.
 */
fun String.floatToInt(): Int {
    if (this.isEmpty()) {
        return 0
    }
    return this.toFloat().toInt()
}

/**
 * The icon follows isPlaying, pause while playing and play otherwise, but a tap always calls
 * pausedPressed and leaves the toggling to the caller.
 */
@Composable
fun RoundedIcon(
    isPlaying: Boolean,
    sdkAudioHelper: SDKAudioHelper,
    pausedPressed: () -> Unit
) {
    val iconSize = 44.dp
    val backgroundColor =
        if (isSystemInDarkTheme()) colorResource(R.color.ps_theme_darkGrey) else MaterialTheme.colorScheme.primary
    val image = if (isPlaying) R.drawable.pause else R.drawable.play
    // clickable comes before clip in the chain, so the touch area and ripple cover the full 44dp
    // square rather than only the circle.
    Box(
        modifier = Modifier
            .clickable { pausedPressed() }
            .size(iconSize)
            .clip(RoundedCornerShape(50))
            .background(backgroundColor),
        contentAlignment = Alignment.Center
    ) {
        Image(
            painter = painterResource(id = image),
            contentDescription = "Your Icon Description",
            modifier = Modifier.size(iconSize - 22.dp),
            colorFilter = ColorFilter.tint(Color.White)
        )
    }
}

@Composable
fun BackPressHandler(
    dispatcher: OnBackPressedDispatcher? = LocalOnBackPressedDispatcherOwner.current?.onBackPressedDispatcher,
    onBackPressed: () -> Unit
) {
    // rememberUpdatedState lets the callback, created only once below, always call the latest
    // onBackPressed lambda without being rebuilt or registered again.
    val currentOnBackPressed by rememberUpdatedState(onBackPressed)
    val backCallback = remember {
        // The callback is created enabled, so while this composable is present it takes the back
        // press; the dispatcher gives precedence to the most recently added enabled callback.
        object : OnBackPressedCallback(enabled = true) {
            override fun handleOnBackPressed() {
                currentOnBackPressed()
            }
        }
    }

    // Keying on dispatcher means a new dispatcher gets the callback removed from the old one and
    // added to the new one; a null dispatcher registers nothing, and onDispose's remove is then
    // harmless.
    DisposableEffect(key1 = dispatcher) {
        dispatcher?.addCallback(backCallback)
        onDispose {
            backCallback.remove()
        }
    }
}
