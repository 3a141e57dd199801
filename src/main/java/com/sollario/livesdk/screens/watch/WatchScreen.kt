package com.sollario.livesdk.screens.watch

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.sollario.livesdk.R

/** The watch tab: nothing in the app says what it lists, so it shows its title. */
@Composable
fun WatchScreen() {
    Text(
        text = stringResource(R.string.watch_tab),
        style = MaterialTheme.typography.titleLarge,
        modifier = Modifier.fillMaxSize().padding(16.dp)
    )
}
