/*
 * Shows the kiosk screen: a column with an optional back button above a large title.
 */
package com.app.parentapp.screens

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
import androidx.navigation.NavHostController
import com.app.parentapp.R

/** The kiosk: its title, with a back button only when [showBackButton]. */
@Composable
fun KioskScreen(navController: NavHostController, showBackButton: Boolean) {
    // The column fills the screen, so the button sits at the top with the title below it.
    Column(Modifier.fillMaxSize()) {
        if (showBackButton) {
            // The back button pops the nav controller's back stack, which returns to the previous
            // destination in the NavHost.
            IconButton(onClick = { navController.popBackStack() }) {
                Icon(painterResource(R.drawable.back), contentDescription = stringResource(R.string.back_content_description))
            }
        }
        Text(
            text = stringResource(R.string.kiosk_title),
            style = MaterialTheme.typography.titleLarge,
            modifier = Modifier.padding(16.dp)
        )
    }
}
