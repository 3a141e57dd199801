/*
 * A no-argument function that performs no action when it is invoked.
 */
package com.sollario.livesdk.ui.audio

internal object EmptyNowPlayingUpdatedQueue : Function0<Unit> {
    override fun invoke() = Unit
}
