package com.sollario.livesdk.ui.audio

/**
 * A no-op callback, shared as a single object instance.
 */
internal object AudioQueueEmptyAction4 : Function0<Unit> {
    override fun invoke() = Unit
}
