/*
 * Draws a full-screen column holding a back button that calls navigateUp and, below it, a large
 * localized title for an article's comments.
 */
package com.sollario.livesdk.screens.commenting

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.sollario.livesdk.R

/** The comments of an article: nothing in the app says what they hold, so it shows its title. */
@Composable
fun CommentingScreen(articleId: String, navigateUp: () -> Unit) {
    Column(Modifier.fillMaxSize()) {
        IconButton(onClick = navigateUp) {
            // The back icon's content description comes from string resources, so screen readers
            // announce it in the app's language.
            Icon(painterResource(R.drawable.back), contentDescription = stringResource(R.string.back_content_description))
        }
        // The title uses the theme's titleLarge style, padded 16dp on every side.
        Text(
            text = stringResource(R.string.commenting_title),
            style = MaterialTheme.typography.titleLarge,
            modifier = Modifier.padding(16.dp)
        )
    }
}
