package com.app.parentapp

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.google.gson.Gson
import com.sollario.livesdk.tracking.system.FirebaseTrackingBuilder
import com.sollario.livesdk.tracking.system.FirebaseTrackingSystem
import com.sollario.reader_sdk.IReaderManager
import com.sollario.reader_sdk.component.tracking.ITrackingManager
import com.sollario.timessdk.sdk.manager.tracking.ISdkTrackingManager
import com.sollario.timessdk.sdk.manager.tracking.TrackerEventTemplate

/**
 * The app's tracking manager, for the reader SDK and the live SDK alike: it builds the
 * FirebaseTrackingSystem from the tracking templates the SDK ships (res/raw/tracking_templates.json)
 * and hands it every event with the activity in front.
 */
class LiveAppTrackingManager(readerManager: IReaderManager?) : ITrackingManager, ISdkTrackingManager {

    /** The templates file: the default event properties and each event name's templates. */
    private class TrackingTemplates(
        val defaultProperties: Map<String, String>?,
        val events: Map<String, List<TrackerEventTemplate>>?
    )

    private val application: Application? = readerManager?.application

    val firebaseTrackingSystem: FirebaseTrackingSystem? = application?.let { context ->
        val json = context.resources.openRawResource(R.raw.tracking_templates).bufferedReader().use { it.readText() }
        val templates = Gson().fromJson(json, TrackingTemplates::class.java)
        FirebaseTrackingBuilder(context, templates.events ?: emptyMap(), templates.defaultProperties ?: emptyMap()).build()
    }

    init {
        // The activity in front is the one last resumed, until it is destroyed.
        application?.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) {
                firebaseTrackingSystem?.updateActivity(activity)
            }

            override fun onActivityDestroyed(activity: Activity) {
                if (firebaseTrackingSystem?.currentActivity == activity) {
                    firebaseTrackingSystem.setActivity(null)
                }
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        })
    }

    /** Params without a value are left out. */
    override fun trackEvent(eventName: String, params: HashMap<String, Any?>?) {
        val inputParams = params?.let { HashMap<String, Any>().apply { it.forEach { (key, value) -> if (value != null) put(key, value) } } }
        firebaseTrackingSystem?.trackEvent(firebaseTrackingSystem.currentActivity, eventName, inputParams)
    }
}
