/*
 * Draws a dimmed full-screen scrim with a card at its bottom edge showing the pressed item's
 * title, what the audio helper is playing now and two buttons. Every choice goes to
 * AudioSheetsViewModel: playNow and addToQueue from the buttons, and goToBanner from a back press
 * or a tap on the scrim. Text and card colours come from LocalCustomColorPalette, while the main
 * action takes the config's brand colour.
 */
package com.sollario.livesdk.ui.audio

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.core.graphics.toColorInt
import com.sollario.livesdk.R
import com.sollario.livesdk.appconfig.AppConfig
import com.sollario.livesdk.media.SDKAudioHelper
import com.sollario.livesdk.ui.theme.LocalCustomColorPalette
import com.sollario.livesdk.util.translation.TranslateString
import com.sollario.livesdk.viewmodels.AudioSheetsViewModel

/**
 * Asks what to do with an item pressed while another one is active: play it now, or add it to the
 * queue. Tapping outside the card goes back to the banner and leaves the queue as it was.
 */
@Composable
fun AudioOverlay(
    appConfig: AppConfig,
    viewModel: AudioSheetsViewModel,
    sdkAudioHelper: SDKAudioHelper
) {
    // The brand colour marks the main action, falling back to the theme's.
    val brandColor = remember(appConfig) {
        // toColorInt throws on text it cannot parse, and runCatching turns that into null, so a
        // bad or absent brand colour falls back to the theme primary. Parsing is remembered per
        // appConfig; the fallback sits outside remember, so a theme change still applies.
        appConfig.app?.theme?.brandcolor?.let { runCatching { Color(it.toColorInt()) }.getOrNull() }
    } ?: MaterialTheme.colorScheme.primary
    // With no last item the title line is empty.
    val title = viewModel.lastAudioItem?.title ?: ""

    // Back goes to the same goToBanner as a tap on the scrim.
    BackPressHandler(onBackPressed = { viewModel.goToBanner() })

    // The scrim's clickable has no indication, so the whole screen does not ripple when tapped.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.4f))
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = { viewModel.goToBanner() }
            ),
        contentAlignment = Alignment.BottomCenter
    ) {
        // BottomCenter alignment of the Box places this card at the bottom of the scrim.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(LocalCustomColorPalette.current.background)
                // Taps on the card stay on it
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = {}
                )
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Text(
                text = title,
                style = MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.Bold),
                color = LocalCustomColorPalette.current.textColor,
                maxLines = 2
            )
            // If the label has no translation the line reads ": " followed by the playing title;
            // with nothing playing the title part is empty too.
            Text(
                text = "${TranslateString.getTranslation(stringResource(R.string.ps_now_playing)) ?: ""}: ${sdkAudioHelper.currentItem?.title ?: ""}",
                style = MaterialTheme.typography.bodyMedium,
                color = LocalCustomColorPalette.current.textColor
            )
            // Both buttons take weight 1f, so they share the row equally after the 12 dp gap.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                Button(
                    modifier = Modifier.weight(1f),
                    colors = ButtonDefaults.buttonColors(containerColor = brandColor),
                    onClick = { viewModel.playNow() }
                ) {
                    // The keys are looked up as they stand, with English text as the fallback.
                    Text(TranslateString.getTranslation("playNow") ?: "Play now")
                }
                OutlinedButton(
                    modifier = Modifier.weight(1f),
                    onClick = { viewModel.addToQueue() }
                ) {
                    // The secondary action is an outlined button whose text takes the brand
                    // colour, so it differs from the filled main one.
                    Text(TranslateString.getTranslation("addToQueue") ?: "Add to queue", color = brandColor)
                }
            }
        }
    }
}
