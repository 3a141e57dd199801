// Stand-in for the base tracking system of the maker's times SDK (com.sollario.timessdk), which
// can't be had. Own code, written from its subclass FirebaseTrackingSystem.
package com.sollario.timessdk.sdk.manager.tracking

import android.app.Activity

/**
 * A tracking system built with its [Builder]: it looks up the configured templates of an event,
 * fills their properties and keeps the properties of the events it tracked.
 */
abstract class BaseTrackingSystem<B : BaseTrackingSystem.Builder>(builder: B) {

    /**
     * What a tracking system is built from: the templates of each event name and the default
     * event properties (placeholder to value, e.g. "%PLATFORM%" to "android").
     */
    abstract class Builder(
        val templates: Map<String, List<TrackerEventTemplate>>,
        val defaultEventProperties: Map<String, String> = emptyMap()
    )

    companion object {
        /** A %PLACEHOLDER% token in a template property value. */
        val PLACEHOLDER = Regex("%[A-Za-z0-9_.]+%")
    }

    private val templates: Map<String, List<TrackerEventTemplate>> = builder.templates
    private val defaultEventProperties: Map<String, String> = builder.defaultEventProperties
    private val storedProperties = HashMap<String, String>()

    /** The activity last given to [setActivity]. */
    var currentActivity: Activity? = null
        private set

    abstract fun setSessionParams(params: Map<String, Any>?)

    abstract fun trackEvent(activity: Activity?, eventName: String, params: HashMap<String, Any>?)

    abstract fun updateActivity(activity: Activity)

    abstract fun onNewIntent(activity: Activity)

    /** The configured templates of an event, or null for an unknown event. */
    fun trackerEventTemplateFromName(name: String): List<TrackerEventTemplate>? = templates[name]

    /**
     * Fills each template property: every %PLACEHOLDER% token takes the event's param of that
     * key, else the default property, else the stored one; a token found nowhere becomes empty,
     * and a property left empty is dropped. Null when the template has no properties.
     */
    open fun parseParams(
        inputParams: Map<String, Any>?,
        properties: Map<String, String>?,
        defaultProperties: Map<String, String>,
        storedProperties: Map<String, String>?
    ): Map<String, String>? {
        if (properties == null) return null
        val parsed = HashMap<String, String>()
        properties.forEach { (key, template) ->
            val value = PLACEHOLDER.replace(template) { token ->
                (inputParams?.get(token.value) ?: defaultProperties[token.value] ?: storedProperties?.get(token.value))
                    ?.toString() ?: ""
            }
            if (value.isNotEmpty()) parsed[key] = value
        }
        return parsed
    }

    fun getDefaultEventProperties(): Map<String, String> = defaultEventProperties

    fun getStoredProperties(): Map<String, String>? = storedProperties

    /**
     * Keeps the properties of a tracked event for later events: each property is stored under the
     * token of its key in capitals (screen_name as %SCREEN_NAME%), and the event under %LAST_EVENT%.
     */
    fun updateStoredProperties(configKey: String?, properties: Map<String, String>) {
        properties.forEach { (key, value) -> storedProperties["%${key.uppercase()}%"] = value }
        if (configKey != null) storedProperties["%LAST_EVENT%"] = configKey
    }

    fun setActivity(activity: Activity?) {
        currentActivity = activity
    }
}
