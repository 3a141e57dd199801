/*
 * Renders a custom snackbar with the given message and the theme's primary colour for its action.
 * Tapping the action calls performAction on whatever snackbar the host shows at that moment, not
 * on the passed data, so nothing happens if none is showing.
 */
package com.sollario.livesdk.screens.livescreen

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable

import com.sollario.livesdk.ui.shared.CustomSnackBar

@Suppress("Deprecation")
@Composable
internal fun LiveScreenSnackbar(
    snackbarHostState: SnackbarHostState,
    data: SnackbarData,
) {
    CustomSnackBar(
        message = data.visuals.message,
        actionColor = MaterialTheme.colorScheme.primary,
        onActionPerformed = {
            snackbarHostState.currentSnackbarData?.performAction()
        },
    )
}
