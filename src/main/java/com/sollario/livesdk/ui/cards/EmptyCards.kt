/*
 * Grey placeholders shaped like the lead card and the side-by-side pair, built from
 * PlaceholderBlock and PlaceholderLines and shown while cards load.
 */
package com.sollario.livesdk.ui.cards

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

/** The lead card's placeholder while cards load: a picture and three lines. */
@Composable
fun EmptyArticleCard() {
    // The testTag lets UI tests find the placeholder.
    Column(modifier = Modifier.fillMaxWidth().testTag("placeholder").padding(bottom = 16.dp)) {
        PlaceholderBlock(Modifier.fillMaxWidth().aspectRatio(16f / 9f))
        PlaceholderLines(Modifier.padding(16.dp))
    }
}

/** The side-by-side pair's placeholder while cards load. */
@Composable
fun EmptyVerticalSideBySide() {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // The two weight(1f) columns split the width left after the 16dp gap equally, and each
        // picture is 4:3 of its column's width.
        repeat(2) {
            Column(modifier = Modifier.weight(1f)) {
                PlaceholderBlock(Modifier.fillMaxWidth().aspectRatio(4f / 3f))
                PlaceholderLines(Modifier.padding(top = 8.dp))
            }
        }
    }
}
