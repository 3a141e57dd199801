// Stand-in for the tracking manager interface of the maker's times SDK (com.sollario.timessdk),
// which can't be had. Own code, written from its callers (SDKAudioHelperImpl).
package com.sollario.timessdk.sdk.manager.tracking

/** A tracking manager the SDK can hand events to by name, with %PLACEHOLDER% keyed params. */
interface ISdkTrackingManager {
    fun trackEvent(eventName: String, params: HashMap<String, Any?>?)
}
