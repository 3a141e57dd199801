/*
 * A function taking an IAudioItem that ignores it and does nothing.
 */
package com.sollario.livesdk.ui.audio

import com.sollario.reader_sdk.component.audio.IAudioItem

internal object EmptyNowPlayingRemoveItem : Function1<IAudioItem, Unit> {
    override fun invoke(it: IAudioItem) = Unit
}
