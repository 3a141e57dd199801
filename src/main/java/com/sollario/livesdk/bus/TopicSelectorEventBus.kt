package com.sollario.livesdk.bus

import com.sollario.livesdk.bus.event.TopicSelectorUpdateEvent
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

object TopicSelectorEventBus {

    /**
     * replay = 1 keeps the latest event, so a collector that subscribes later still receives the
     * most recent topic selector update.
     */
    private val topicSelectorUpdateFlow = MutableSharedFlow<TopicSelectorUpdateEvent>(replay = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)

    fun sendTopicSelectorUpdateEvent(event: TopicSelectorUpdateEvent) {
        // With the oldest event dropped on overflow, tryEmit never fails or suspends, so events
        // are sent in the callers' order.
        topicSelectorUpdateFlow.tryEmit(event)
    }

    fun topicSelectorUpdateEvents(): SharedFlow<TopicSelectorUpdateEvent> {
        return topicSelectorUpdateFlow.asSharedFlow()
    }
}
