// Stand-in for the tracking template class of the maker's times SDK (com.sollario.timessdk), which
// can't be had. Own code, written from FirebaseTrackingSystem's use of it.
package com.sollario.timessdk.sdk.manager.tracking

/**
 * One configured tracking event: the name it is logged under ([configKey]), how it is logged
 * ([eventType], e.g. "SCREEN_VIEW", "TRACKER_TRIGGER_SCREEN", or anything else for a custom event)
 * and its [properties], whose values may hold %PLACEHOLDER% tokens that parseParams fills in.
 */
data class TrackerEventTemplate(
    val configKey: String? = null,
    val eventType: String? = null,
    val properties: Map<String, String>? = null
)
