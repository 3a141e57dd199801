/*
 * Relays ActionEvents to the collectors subscribed when each is sent; later collectors miss it.
 */
package com.sollario.livesdk.bus

import com.sollario.livesdk.bus.event.ActionEvent
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Broadcasts ActionEvents to whoever collects them at the time.
 */
object ActionEventBus {
    private val events = MutableSharedFlow<ActionEvent>(extraBufferCapacity = 64)

    fun sendActionEvent(event: ActionEvent) {
        // Never suspends; with all 64 buffer slots full, the event is dropped.
        events.tryEmit(event)
    }

    fun actionEvents(): SharedFlow<ActionEvent> = events.asSharedFlow()
}
