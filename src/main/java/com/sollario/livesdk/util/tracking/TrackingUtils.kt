package com.sollario.livesdk.util.tracking

import android.util.Log
import com.sollario.timessdk.sdk.manager.tracking.TrackerEventTemplate

object TrackingUtils {

    /** Logs a tracked event readably: its name and type, then one property per line. */
    fun prettyPrintTracking(tag: String, event: TrackerEventTemplate, properties: Map<String, String>?) {
        val text = StringBuilder("Tracking event: ${event.configKey} (${event.eventType})")
        properties?.toSortedMap()?.forEach { (key, value) ->
            text.append("\n    ").append(key).append(" = ").append(value)
        }
        Log.d(tag, text.toString())
    }
}
