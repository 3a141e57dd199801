/*
 * Shows the audio queue as a full-screen sheet with a header, a reorderable list and player
 * controls. It mirrors the helper's queue into a Compose state list, which is refilled whenever
 * ActionEventBus emits. A ticker-driven loop on the main thread updates the position, duration and
 * playing flag that the slider and play button read. The sheet is visible only while the view
 * model's banner state is AudioBannerDetails. Back press and the back icon switch that state to
 * AudioBannerPlaying when the controller's queue has items, and to Disabled otherwise. Drag
 * callbacks, the row builder and the overscroll handler share one dragIndex and the list state.
 */
package com.sollario.livesdk.ui.audio

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.Image
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import com.sollario.livesdk.ui.shared.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.sollario.livesdk.R
import com.sollario.livesdk.bus.ActionEventBus
import com.sollario.livesdk.enums.AudioBannerStates
import com.sollario.livesdk.media.SDKAudioHelper
import com.sollario.livesdk.ui.dragdrop.FirstItemAnchoredDragBounds
import com.sollario.livesdk.ui.dragdrop.rememberDragDropListState
import com.sollario.livesdk.ui.shared.SettingsSubscreenDescription
import com.sollario.livesdk.ui.shared.SettingsSubscreenTitle
import com.sollario.livesdk.ui.theme.LocalCustomColorPalette
import com.sollario.livesdk.util.translation.TranslateString
import com.sollario.livesdk.viewmodels.AudioSheetsViewModel
import com.sollario.reader_sdk.component.audio.IAudioItem
import com.sollario.reader_sdk.component.text_to_speech.TTSData
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.ticker
import kotlinx.coroutines.launch

@Composable
fun AudioQueue(
    viewModel : AudioSheetsViewModel,
    sdkAudioHelper : SDKAudioHelper
) {
    // Checks the controller's queue, not the local copy, so the banner choice follows the player
    // even when the list is stale. The back icon's click repeats this same rule.
    BackPressHandler(
        onBackPressed = {
            when{
                (sdkAudioHelper.getAudioController()?.queue?.isNotEmpty() == true) ->
                    viewModel.setAudioBannerState(AudioBannerStates.AudioBannerPlaying)
                else ->
                    viewModel.setAudioBannerState(AudioBannerStates.Disabled)
            }
        }
    )

    val coroutineScope = rememberCoroutineScope()
    // Disabled is the starting value, so the sheet stays hidden until the LiveData delivers
    // AudioBannerDetails.
    val audioBannerState = viewModel.audioBannerState.observeAsState(AudioBannerStates.Disabled)
    // A copy of the helper's queue, held as a state list so drag reordering and removal
    // recompose the list. Changes go to the helper, and the list is refilled from it.
    val queue = remember {
        mutableStateListOf<IAudioItem?>().apply {
            // Because of remember, the helper's queue is copied only on the first composition;
            // later changes arrive only through the bus collector or the list actions.
            addAll(sdkAudioHelper.queue)
        }
    }

    // False when there is no controller.
    val mediaPlayerPlaying = remember { mutableStateOf(sdkAudioHelper.getAudioController()?.isPlaying == true) }

    // Holds the playback position divided by 1000, the unit the slider works in; seeking
    // multiplies back by 1000. Without a controller it starts at 0.
    var timer = remember { mutableFloatStateOf(sdkAudioHelper.getAudioController()?.let { it.currentPosition/1000 } ?: 0f)}
    // This is read again on every recomposition, but only the first value reaches the timer loop.
    // Without a controller it is Long.MAX_VALUE, so the slider range becomes huge and the bar
    // stays near its start.
    var currentDuration = sdkAudioHelper.getAudioController()?.currentDuration ?: Long.MAX_VALUE
    // Fires every 1000 ms, with the first tick one second after start. Until then the values read
    // above stand. Made once for the composition: the timer loop below consumes it and cancels it
    // when the composition ends.
    val tickerChannel = remember { ticker(delayMillis = 1000, initialDelayMillis = 1000) }

    //region UI Event Collectors
    LaunchedEffect(Unit) {
        // Any event, whatever its content, causes a full refill. Clearing first keeps the order
        // identical to the helper's queue and drops removed items. Keyed on Unit, this collector
        // lives as long as the composition.
        ActionEventBus.actionEvents().collect {
            queue.clear()
            queue.addAll(sdkAudioHelper.queue)
        }
    }

    // The key is a remembered scope, so this effect runs once. The loop runs on Main so its state
    // writes happen on the UI thread, and it stops when the scope is cancelled as the composable
    // leaves. The LongRef gives the loop its own mutable copy of the first duration read.
    LaunchedEffect(coroutineScope){
        coroutineScope.launch(Dispatchers.Main) {
            // Refresh the playback state once per tick; an emptied queue closes the sheets
            runAudioQueueTimer(tickerChannel, sdkAudioHelper, viewModel, Ref.LongRef().apply { element = currentDuration }, timer, mediaPlayerPlaying)
        }
    }
    //endregion UI Event Collectors

    AnimatedVisibility(
        visible = audioBannerState.value == AudioBannerStates.AudioBannerDetails,
        enter = slideInVertically(initialOffsetY = { it }),
        exit = slideOutVertically(targetOffsetY = { it }),
    ) {

        // Fills the screen so the sheet fully covers the content underneath while shown.
        Box(
            modifier = Modifier
                // Swallows clicks so they don't reach the content underneath
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = {}
                )
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background),
            contentAlignment = Alignment.TopStart
        ) {

            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Header row with a tenth of the weighted height, holding the back icon and a
                // filler spacer.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 8.dp, top = 16.dp, end = 8.dp, bottom = 0.dp)
                        .weight(0.1f),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    val icon = painterResource(id = R.drawable.back)
                    // When backButtonType is 1, the icon is black on a light grey circle. Any
                    // other value gives a primary-tinted icon.
                    val iconTint =
                        if (sdkAudioHelper.backButtonType == 1)
                            ColorFilter.tint(Color.Black)
                        else
                            ColorFilter.tint(MaterialTheme.colorScheme.primary)

                    // Modifier order matters. For type 1, size and background come before
                    // clickable and padding after, so the whole 32 dp circle is clickable and the
                    // icon is inset by 8 dp. Other types get a 16 dp icon with no circle.
                    Image(
                        painter = icon,
                        contentDescription = "",
                        modifier = Modifier
                                    .then(
                                        if(sdkAudioHelper.backButtonType == 1)
                                            Modifier
                                                .size(32.dp)
                                                .background(Color(230, 230, 230), CircleShape)
                                        else
                                            Modifier
                                                .weight(0.1f)
                                                .size(16.dp)
                                    )
                                    .clickable(
                                        onClick = {
                                            when{
                                                (sdkAudioHelper.getAudioController()?.queue?.isNotEmpty() == true) ->
                                                    viewModel.setAudioBannerState(AudioBannerStates.AudioBannerPlaying)
                                                else ->
                                                    viewModel.setAudioBannerState(AudioBannerStates.Disabled)
                                            }
                                        }
                                    )
                                    .then(
                                        if (sdkAudioHelper.backButtonType == 1)
                                            Modifier.padding(8.dp)
                                        else
                                            Modifier
                                    ),
                        colorFilter = iconTint
                    )

                    Spacer(modifier = Modifier
                        .weight(1f)
                        .size(16.dp))
                }

                // The string resource value is the lookup key. The title is drawn only when a
                // translation comes back non-null.
                TranslateString.getTranslation(stringResource(id = R.string.ps_player))?.let {
                    SettingsSubscreenTitle(
                        title = it,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(start = 24.dp, top = 8.dp, end = 16.dp, bottom = 8.dp),
                    )
                }

                // Looked up by a literal key. With no translation the description is left out, and
                // nothing replaces it.
                TranslateString.getTranslation("playerDescription")?.let {
                    SettingsSubscreenDescription(
                        description = it,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(start = 24.dp, top = 0.dp, end = 16.dp, bottom = 16.dp)
                    )
                }

                val dividerColor = LocalCustomColorPalette.current.dividerColor
                HorizontalDivider(
                    modifier = Modifier.padding(start = 8.dp, top = 16.dp, end = 8.dp, bottom = 0.dp),
                    thickness = 2.dp,
                    color = dividerColor
                )


                // An empty local queue shows the placeholder rows instead of the draggable list.
                if(queue.isNotEmpty()) {
                    // Scope for overscroll auto-scrolling, tied to this branch of the composition.
                    val listScope = rememberCoroutineScope()
                    // Holds the current overscroll job. It is shared with OverScrollHandler across
                    // drags.
                    val overScrollJob = remember { mutableStateOf<Job?>(null) }
                    // -1 is the starting value. The same state goes to the start, change, end and
                    // cancel handlers and to the rows, so the rows can tell which one is being
                    // dragged.
                    val dragIndex = remember { mutableIntStateOf(-1) }
                    // A move reorders the helper's queue (remove-then-insert) and refills this list
                    // from it. The first row, the item playing, stays put.
                    val queueState = rememberDragDropListState(
                        onMove = QueueReorderHandler(sdkAudioHelper, queue),
                        dragBounds = FirstItemAnchoredDragBounds
                    )
                    // The callbacks are set again on every recomposition, so each handler captures
                    // the current state objects.
                    queueState.setOnDragCallback(DragChangeHandler(queueState, dragIndex))
                    queueState.setOnDragStartCallback(DragStartHandler(queueState, dragIndex))
                    queueState.setOnDragEndCallback(ClearDraggedItem(dragIndex))
                    queueState.setOnDragCancelCallback(ClearDraggedItemFallback(dragIndex))
                    queueState.setOnOverScrollCallback(OverScrollHandler(listScope, overScrollJob, queueState))

                    // Keys are positional, "item_0", "item_1" and so on, not tied to item
                    // identity. After a move or a refill, each index keeps its key; for example,
                    // three items always give item_0 to item_2.
                    val keys = queue.mapIndexed { index, item -> "item_$index" }
                    queueState.setItems(keys)

                    LazyColumn(
                        modifier = Modifier
                                    .weight(1f)
                                    .fillMaxSize()
                                    .padding(start = 10.dp, top = 10.dp, end = 10.dp, bottom = 0.0.dp),
                        state = queueState.lazyListState,
                    ) {
                        // Remove, skip, swipe to delete and item clicks act on the helper's queue,
                        // and the list is refilled from it.
                        AudioQueueItems(queue, sdkAudioHelper, viewModel, queueState, dragIndex)(this)
                    }
                } else {
                    // With no items, two MediaQueueItem rows are drawn with a null item at index 0
                    // and index 1. They use the now-playing and up-next empty handlers.
                    Column(
                        modifier = Modifier
                            .weight(1f),
                    ) {
                        MediaQueueItem(sdkAudioHelper, null, 0, EmptyNowPlayingUpdatedQueue, EmptyNowPlayingRemoveItem, EmptyNowPlayingSkipPressed)
                        MediaQueueItem(sdkAudioHelper, null, 1, EmptyUpNextUpdatedQueue, EmptyUpNextRemoveItem, EmptyUpNextSkipPressed)
                    }
                }

                // Bottom control panel, taking a quarter weight of the column height.
                Column(
                    modifier = Modifier
                        .weight(0.25f)
                        .fillMaxWidth()
                ) {
                    val lightPrimary = MaterialTheme.colorScheme.primary
                    val currentItem = sdkAudioHelper.currentItem
                    // Both strings fall back to "0" without a controller. The time row turns that
                    // into "00:00", while the TTS line shows it as is.
                    val playerPosition = sdkAudioHelper.getAudioController()?.formattedPosition() ?: "0"
                    val duration = sdkAudioHelper.getAudioController()?.formattedDuration() ?: "0"
                    // In dark theme, the thumb and ticks use a darker grey resource, while the
                    // active track stays primary.
                    val activeColor = if (isSystemInDarkTheme()) colorResource(id = R.color.ps_theme_darkerGrey) else lightPrimary
                    val swatch = SliderDefaults.colors(
                        thumbColor = activeColor,
                        activeTrackColor = lightPrimary,
                        activeTickColor = activeColor,
                        inactiveTrackColor = LocalCustomColorPalette.current.uniqueGrayColor,
                        disabledThumbColor = activeColor,
                        disabledActiveTickColor = activeColor
                    )

                    // Guards against a zero or negative duration, which would collapse the range
                    // to 0f..0f. For example, a duration of 180 gives the range 0..180, and 0
                    // gives 0..Float.MAX_VALUE.
                    val max = if(currentDuration > 0) currentDuration.toFloat() else Float.MAX_VALUE

                    // This is the package's own Slider, with an empty thumb slot, so no thumb is
                    // drawn. Dragging seeks at once, but the bar only moves when the timer loop
                    // updates timer.
                    Slider(
                        value = timer.floatValue,
                        onValueChange = {
                            sdkAudioHelper.getAudioController()?.seekTo((it * 1000).toLong())
                        },
                        valueRange = 0f.. max,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 4.dp),
                        thumb = {},
                        track = {
                            SliderDefaults.Track(sliderState = it, colors = swatch)
                        },
                        colors = swatch
                    )

                    // TTS items get one centered line, for example "Paragraph 3 / 12". "Paragraph"
                    // is used when the translation is missing.
                    if(sdkAudioHelper.currentItem is TTSData) {
                        Text(
                            text = ((TranslateString.getTranslation("playerParagraph") ?: "Paragraph") + " " + playerPosition + " / " + duration),
                            modifier = Modifier.fillMaxWidth(),
                            color = if (isSystemInDarkTheme()) Color.White else Color.Black,
                            style = MaterialTheme.typography.bodySmall.copy(
                                textAlign = TextAlign.Center
                            )
                        )
                    } else {
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 16.dp, vertical = 0.dp),
                            horizontalArrangement = Arrangement.Absolute.SpaceBetween,
                            verticalAlignment = Alignment.Top
                        )
                        {
                            // The "0" fallback is shown as "00:00" so that no lone digit appears.
                            // The duration text does the same.
                            Text(
                                text = if(playerPosition == "0") "00:00" else playerPosition,
                                color = if (!isSystemInDarkTheme()) Color.Black else Color.White,
                                style = MaterialTheme.typography.bodySmall
                            )
                            Text(
                                text = if(duration == "0") "00:00" else duration,
                                color = if (!isSystemInDarkTheme()) Color.Black else Color.White,
                                style = MaterialTheme.typography.bodySmall
                            )
                        }
                    }

                    Row(
                        modifier = Modifier
                            .fillMaxSize(),
                        horizontalArrangement = Arrangement.SpaceEvenly,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        val iconSkipLast = painterResource(id = R.drawable.skip_last)
                        val iconSkipLastTint = ColorFilter.tint(MaterialTheme.colorScheme.primary)
                        // Seeks to the start of the current item rather than moving to a previous
                        // one. It does nothing when no item was current at this composition.
                        Image(
                            painter = iconSkipLast,
                            contentDescription = "",
                            modifier = Modifier
                                .clickable(
                                    onClick = {
                                        if (currentItem != null) {
                                            sdkAudioHelper.getAudioController()?.seekTo(0)
                                        }
                                    }
                                )
                                .padding(
                                    start = 0.dp,
                                    top = 0.dp,
                                    end = 8.dp,
                                    bottom = 0.dp
                                )
                                .size(20.dp),
                            colorFilter = iconSkipLastTint
                        )

                        // The play/pause look follows mediaPlayerPlaying, which the timer loop
                        // refreshes once per tick. A press therefore shows its new state after the
                        // next tick at the latest.
                        RoundedIcon(
                            isPlaying = mediaPlayerPlaying.value == true,
                            sdkAudioHelper = sdkAudioHelper,
                            pausedPressed = TogglePlaybackAction(sdkAudioHelper)
                        )

                        val iconSkipNext = painterResource(id = R.drawable.skip_next)
                        val iconSkipNextTint = ColorFilter.tint(MaterialTheme.colorScheme.primary)
                        Image(
                            painter = iconSkipNext,
                            contentDescription = "",
                            modifier = Modifier
                                .clickable(
                                    onClick = {
                                        if (queue.isNotEmpty()) {
                                            // The action is built and called at once, and only
                                            // when the local copy has items. The button does
                                            // nothing on an empty list even if the helper still
                                            // holds items.
                                            SkipAndReloadQueueAction(sdkAudioHelper, queue)()
                                        }
                                    }
                                )
                                .padding(
                                    start = 0.dp,
                                    top = 0.dp,
                                    end = 8.dp,
                                    bottom = 0.dp
                                )
                                .size(20.dp),
                            colorFilter = iconSkipNextTint
                        )
                    }
                }
            }
        }
    }
}
