package com.sollario.livesdk.util

/** Whether the device has a usable network. */
sealed class ConnectionState {
    object Available : ConnectionState()
    object Unavailable : ConnectionState()
}
