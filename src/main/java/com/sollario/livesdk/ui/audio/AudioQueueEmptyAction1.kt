package com.sollario.livesdk.ui.audio

/**
 * A stateless no-op, so one object instance serves every caller.
 */
internal object AudioQueueEmptyAction1 : Function0<Unit> {
    override fun invoke() = Unit
}
