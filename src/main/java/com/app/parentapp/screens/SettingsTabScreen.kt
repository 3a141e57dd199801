/*
 * Draws the settings tab as a column of text: a title, then one line per value, each value passed
 * as the format argument of its string resource. On entry it also passes true to
 * AppController.settingsPageOpen.
 */
package com.app.parentapp.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.fragment.app.FragmentManager
import androidx.navigation.NavHostController
import com.app.parentapp.R
import com.app.parentapp.controllers.AppController
import com.sollario.livesdk.appconfig.AppConfig

/** The settings tab: shows what its five route arguments say. */
@Composable
fun SettingsTabScreen(
    paywall: Boolean,
    myaccount: Boolean,
    contentAccessLevel: String?,
    uniqueId: String?,
    navController: NavHostController,
    appConfig: AppConfig,
    subscription: Boolean,
    fragmentManager: FragmentManager
) {
    // Keyed on Unit, this runs once each time the screen enters composition, not on recomposition.
    LaunchedEffect(Unit) { AppController.settingsPageOpen(true) }
    Column(Modifier.fillMaxSize().padding(16.dp)) {
        Text(stringResource(R.string.settings_tab), style = MaterialTheme.typography.titleLarge)
        // Booleans go in as the text "true" or "false".
        Text(stringResource(R.string.settings_paywall, paywall.toString()))
        Text(stringResource(R.string.settings_myaccount, myaccount.toString()))
        // A missing value fills the format with an empty string, not the word null.
        Text(stringResource(R.string.settings_access_level, contentAccessLevel ?: ""))
        Text(stringResource(R.string.settings_unique_id, uniqueId ?: ""))
        Text(stringResource(R.string.settings_subscription, subscription.toString()))
    }
}
