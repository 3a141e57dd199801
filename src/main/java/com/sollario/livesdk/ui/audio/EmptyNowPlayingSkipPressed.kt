/*
 * A no-argument function that returns Unit and has no side effect.
 */
package com.sollario.livesdk.ui.audio

internal object EmptyNowPlayingSkipPressed : Function0<Unit> {
    override fun invoke() = Unit
}
