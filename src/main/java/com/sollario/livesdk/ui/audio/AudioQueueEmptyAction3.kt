package com.sollario.livesdk.ui.audio

/**
 * A no-op callback for places that need a Function0 but should do nothing.
 */
internal object AudioQueueEmptyAction3 : Function0<Unit> {
    override fun invoke() = Unit
}
