package com.sollario.livesdk.bus.event

/** The topic selector's choice: the names of the sections the reader wants on the live screen. */
data class TopicSelectorUpdateEvent(val selectedSections: List<String>)
