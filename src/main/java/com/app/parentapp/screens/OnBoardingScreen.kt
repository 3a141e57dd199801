/*
 * Shows onboarding as a padded column holding a title and a continue button. The button's only
 * action is the caller's callback.
 */
package com.app.parentapp.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.fragment.app.FragmentManager
import com.app.parentapp.R
import com.sollario.livesdk.appconfig.AppConfig

/** The onboarding screen: its title, and a button that moves on through [onNavigate]. */
@Composable
fun OnBoardingScreen(appConfig: AppConfig, onNavigate: () -> Unit, fragmentManager: FragmentManager) {
    // The padding applies to the whole column, so the title and the button share the 16 dp margin.
    Column(Modifier.fillMaxSize().padding(16.dp)) {
        Text(stringResource(R.string.onboarding_title), style = MaterialTheme.typography.titleLarge)
        // The screen does not navigate by itself: onNavigate decides where continuing leads, so
        // the caller owns the route change.
        Button(onClick = onNavigate) {
            Text(stringResource(R.string.onboarding_continue))
        }
    }
}
