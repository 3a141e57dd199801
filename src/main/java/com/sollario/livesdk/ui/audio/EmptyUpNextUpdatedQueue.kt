/*
 * A no-argument function that changes no state when it is invoked.
 */
package com.sollario.livesdk.ui.audio

internal object EmptyUpNextUpdatedQueue : Function0<Unit> {
    override fun invoke() = Unit
}
