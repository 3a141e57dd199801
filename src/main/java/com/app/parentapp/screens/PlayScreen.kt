package com.app.parentapp.screens

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.app.parentapp.R

/** The play tab: nothing in the app says what it holds, so it shows its title. */
@Composable
fun PlayScreen(navController: NavHostController) {
    Text(
        text = stringResource(R.string.play_tab),
        style = MaterialTheme.typography.titleLarge,
        modifier = Modifier.fillMaxSize().padding(16.dp)
    )
}
