package com.sollario.livesdk.screens.livescreen

/**
 * An empty lambda; invoking it does nothing.
 */
internal val HandleCards26: () -> Unit = {}
