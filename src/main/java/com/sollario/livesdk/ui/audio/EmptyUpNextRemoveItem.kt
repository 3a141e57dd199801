/*
 * A function taking an IAudioItem that ignores the item and returns Unit.
 */
package com.sollario.livesdk.ui.audio

import com.sollario.reader_sdk.component.audio.IAudioItem

internal object EmptyUpNextRemoveItem : Function1<IAudioItem, Unit> {
    override fun invoke(it: IAudioItem) = Unit
}
