/*
 * Lets a composable run callbacks on its lifecycle owner's resume and pause events through an
 * observer. The observer lives as long as the composition and the owner.
 */
package com.sollario.livesdk.util

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.rememberUpdatedState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.LocalLifecycleOwner

/** Calls onResume and onPause as the lifecycle owner of the composition resumes and pauses. */
@Composable
fun ComposableLifecycle(
    lifecycleOwner: LifecycleOwner = LocalLifecycleOwner.current,
    onResume: () -> Unit = {},
    onPause: () -> Unit = {}
) {
    // The observer is created once per owner, so it reads these states to call the latest lambdas
    // passed in.
    val currentOnResume = rememberUpdatedState(onResume)
    val currentOnPause = rememberUpdatedState(onPause)
    // Keyed on the owner: a new owner removes the old observer and registers a new one.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> currentOnResume.value()
                Lifecycle.Event.ON_PAUSE -> currentOnPause.value()
                else -> {}
            }
        }
        // An owner already resumed replays events up to its state, so onResume fires at once.
        lifecycleOwner.lifecycle.addObserver(observer)
        // After disposal neither callback runs.
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }
}
