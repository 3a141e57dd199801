/*
 * Shows the live screen's snackbars from the given host state. The look of each one comes from
 * SnackbarItemContent, built with the same state.
 */
package com.sollario.livesdk.screens.livescreen

import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable

// Hosts the live screen's snackbars.
@Composable
internal fun SnackbarHostContent(
    snackbarHostState: SnackbarHostState
) {
    SnackbarHost(
        hostState = snackbarHostState,
        snackbar = SnackbarItemContent(snackbarHostState)
    )
}
