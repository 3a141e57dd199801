/*
 * Lays out a fixed dark, rounded card holding the message and, when asked for, an undo button and
 * a close mark. The caller's lambdas receive the taps. The action label comes from the
 * translations.
 */
package com.sollario.livesdk.ui.shared

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.sollario.livesdk.util.translation.TranslateString

/**
 * The SDK's snackbar: the message, then the action ("Undo") when showAction is set, and a close
 * mark when onDismiss is given.
 */
@Composable
fun CustomSnackBar(
    message: String,
    actionColor: Color = Color.White,
    onActionPerformed: () -> Unit = {},
    iconTint: Color = Color.White,
    showAction: Boolean = true,
    onDismiss: (() -> Unit)? = null
) {
    // The fill is fixed dark grey whatever the theme; the 12dp padding outside the surface leaves
    // a margin around the card.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .padding(12.dp),
        shape = RoundedCornerShape(8.dp),
        color = Color(0xFF323232)
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The weight makes the message take the space the action and the close mark leave, so
            // they stay at the end and a long message wraps.
            Text(text = message, color = Color.White, fontSize = 14.sp, modifier = Modifier.weight(1f))
            if (showAction) {
                TextButton(onClick = onActionPerformed) {
                    // Uses the translated "undo" text when there is one, and otherwise "Undo".
                    Text(text = TranslateString.getTranslation("undo") ?: "Undo", color = actionColor)
                }
            }
            // The close mark shows only with a dismiss callback, which a tap on it calls.
            onDismiss?.let {
                Text(
                    text = "\u2715",
                    color = iconTint,
                    fontSize = 18.sp,
                    modifier = Modifier
                        .clickable { it() }
                        .padding(8.dp)
                )
            }
        }
    }
}
