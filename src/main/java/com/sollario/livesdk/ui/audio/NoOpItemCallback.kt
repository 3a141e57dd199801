package com.sollario.livesdk.ui.audio

import com.sollario.reader_sdk.component.audio.IAudioItem

/**
 * Shared do-nothing handler for queue item events that need no response.
 */
internal object NoOpItemCallback : (IAudioItem) -> Unit {
    override fun invoke(it: IAudioItem) {}
}
