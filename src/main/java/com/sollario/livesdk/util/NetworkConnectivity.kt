/*
 * Turns the default network's connectivity callbacks into ConnectionState reports: a callback is
 * registered when the effect starts for a context and unregistered when the effect leaves
 * composition.
 */
package com.sollario.livesdk.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalContext

/** Reports each change of the device's network while the caller is in composition. */
@Composable
fun NetworkConnectivity(onConnectionStateChanged: (ConnectionState) -> Unit) {
    val context = LocalContext.current
    // The callback reads the lambda through this state, so a new lambda from a recomposition is
    // used without registering again.
    val callback = rememberUpdatedState(onConnectionStateChanged)
    DisposableEffect(context) {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkCallback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                callback.value(ConnectionState.Available)
            }

            override fun onLost(network: Network) {
                callback.value(ConnectionState.Unavailable)
            }
        }
        connectivityManager.registerDefaultNetworkCallback(networkCallback)
        // Without this, the callback would outlive the composable and keep calling it.
        onDispose { connectivityManager.unregisterNetworkCallback(networkCallback) }
    }
}
