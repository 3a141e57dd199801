/*
 * A no-argument function that does nothing and returns Unit when called.
 */
package com.sollario.livesdk.ui.audio

internal object EmptyUpNextSkipPressed : Function0<Unit> {
    override fun invoke() = Unit
}
