package com.sollario.livesdk.bus.event

/**
 * Something that happened in the SDK, by name, e.g. "TTS_QUEUE_CHANGED".
 */
data class ActionEvent(val name: String)
