/*
 * Provides two text styles for subscreens: a bold headline and a body line. Both take their colour
 * from the palette in LocalCustomColorPalette, so they follow whatever palette is provided.
 */
package com.sollario.livesdk.ui.shared

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.sollario.livesdk.ui.theme.LocalCustomColorPalette

/**
 * The heading of a full-screen subscreen, such as the audio player's.
 */
@Composable
fun SettingsSubscreenTitle(title: String, modifier: Modifier = Modifier) {
    // headlineSmall made bold; the modifier lets the caller set spacing.
    Text(
        text = title,
        modifier = modifier,
        style = MaterialTheme.typography.headlineSmall.copy(fontWeight = FontWeight.Bold),
        color = LocalCustomColorPalette.current.textColor
    )
}

/**
 * The explanatory line under a subscreen's heading.
 */
@Composable
fun SettingsSubscreenDescription(description: String, modifier: Modifier = Modifier) {
    // Plain bodyMedium, with no weight change.
    Text(
        text = description,
        modifier = modifier,
        style = MaterialTheme.typography.bodyMedium,
        color = LocalCustomColorPalette.current.textColor
    )
}
