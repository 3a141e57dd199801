/*
 * Shows the data usage screen as one large title taken from the app's string resources.
 */
package com.app.parentapp.navigation

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.app.parentapp.R

@Composable
fun DataUsageScreen() {
    // fillMaxSize gives the lone title the whole screen, padded 16 dp on each side.
    Text(
        text = stringResource(R.string.data_usage_title),
        style = MaterialTheme.typography.titleLarge,
        modifier = Modifier.fillMaxSize().padding(16.dp)
    )
}
