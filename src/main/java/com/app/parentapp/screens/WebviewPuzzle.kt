package com.app.parentapp.screens

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.sollario.livesdk.appconfig.AppConfig
import com.sollario.livesdk.screens.webview.WebViewScreen

/** The puzzle tab: a web view of the config's puzzle url. */
@Composable
fun WebviewPuzzle(navController: NavHostController, appConfig: AppConfig) {
    WebViewScreen(url = appConfig.app?.puzzleurl ?: "")
}
