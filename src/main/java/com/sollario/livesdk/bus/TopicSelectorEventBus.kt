package com.sollario.livesdk.bus

import com.sollario.livesdk.bus.event.TopicSelectorUpdateEvent
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

object TopicSelectorEventBus {

    /**
     * replay = 1 keeps the latest event, so a collector that subscribes later still receives the
     * most recent topic selector update.
     */
    private val topicSelectorUpdateFlow = MutableSharedFlow<TopicSelectorUpdateEvent>(replay = 1)

    fun sendTopicSelectorUpdateEvent(event: TopicSelectorUpdateEvent) {
        // emit suspends, so it runs in a launched coroutine to let non-suspending callers send
        // events.
        GlobalScope.launch {
            topicSelectorUpdateFlow.emit(event)
        }
    }

    fun topicSelectorUpdateEvents(): SharedFlow<TopicSelectorUpdateEvent> {
        return topicSelectorUpdateFlow.asSharedFlow()
    }
}
