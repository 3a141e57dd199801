package com.sollario.livesdk.tracking.system

import android.content.Context
import com.sollario.timessdk.sdk.manager.tracking.BaseTrackingSystem
import com.sollario.timessdk.sdk.manager.tracking.TrackerEventTemplate

/**
 * What a FirebaseTrackingSystem is built from: the context Firebase Analytics is fetched with, the
 * templates of each event name and the default event properties.
 */
class FirebaseTrackingBuilder(
        val context: Context,
        templates: Map<String, List<TrackerEventTemplate>>,
        defaultEventProperties: Map<String, String> = emptyMap()
) : BaseTrackingSystem.Builder(templates, defaultEventProperties) {

    fun build(): FirebaseTrackingSystem = FirebaseTrackingSystem(this)
}
