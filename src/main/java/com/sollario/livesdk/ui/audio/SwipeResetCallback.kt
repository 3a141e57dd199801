package com.sollario.livesdk.ui.audio

/**
 * Called once a row's list has been updated. Nothing needs resetting: a swiped row springs back by
 * itself.
 */
internal object SwipeResetCallback : () -> Unit {
    override fun invoke() = Unit
}
