/*
 * Forwards tracking events to Firebase Analytics. The constructor gets the Firebase instance from
 * the builder's context. If that fails, the error is reported and the lateinit field stays unset,
 * so later logging throws inside trackEvent's catch and is reported there. For each event template
 * that trackEvent finds, parseParams builds string properties: it rewrites page inputs and trims
 * long values. trackEvent copies those properties into a Bundle, logs a screen view or a custom
 * event when the enabled flag allows, and then saves the properties as stored properties for later
 * calls.
 */
package com.sollario.livesdk.tracking.system

import android.app.Activity
import android.os.Bundle
import android.util.Log
import com.google.firebase.analytics.FirebaseAnalytics
import com.sollario.livesdk.R
import com.sollario.livesdk.util.tracking.TrackingUtils
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.timessdk.sdk.manager.tracking.BaseTrackingSystem

class FirebaseTrackingSystem(
        private val builder: FirebaseTrackingBuilder
) : BaseTrackingSystem<FirebaseTrackingBuilder>(builder) {

    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException, which the
     * catch in trackEvent reports.
     */
    lateinit var firebaseAnalytics: FirebaseAnalytics

    companion object {
        /**
         * Values longer than this are cut, e.g. a 150-character value under any key not in the
         * list below keeps only its first 100 characters.
         */
        const val PARAM_LENGTH_LIMIT = 100
        //Params which can be over the length limit
        val PARAM_LENGTH_EXCEPTIONS = listOf("page_title","page_referrer","page_location")
    }

    init {
        try {
            firebaseAnalytics = FirebaseAnalytics.getInstance(builder.context)
        } catch (e: Exception) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
        }
    }

    override fun setSessionParams(params: Map<String, Any>?) {

    }

    override fun trackEvent(activity: Activity?, eventName: String, params: HashMap<String, Any>?){
        try {
            // One name can map to several templates, and each is logged separately. A null list is
            // warned about below.
            val trackingEvents = trackerEventTemplateFromName(eventName)
            trackingEvents?.forEach { firebaseEvent ->
                val eventName: String = firebaseEvent?.configKey?.replace(" ", "_") ?: return@forEach
                // Merges the caller's params with the template's properties, the defaults and the
                // properties stored by earlier events.
                val properties: Map<String, String>? = parseParams(params, firebaseEvent.properties, getDefaultEventProperties(), getStoredProperties())
                val bundle = Bundle()
                properties?.forEach { (key, value) ->
                    bundle.putString(key, value)
                }

                //Pretty print event
                TrackingUtils.prettyPrintTracking(javaClass.simpleName, firebaseEvent, properties)

                when(firebaseEvent.eventType){
                    "TRACKER_TRIGGER_SCREEN" -> {
                        //Trigger screens aren't logged
                    }
                    "SCREEN_VIEW" -> {
                        //Log a screen view
                        val screenName: String? = properties?.get("screen_name")
                        // Put after the generic copy so it overwrites any screen_name already in
                        // the bundle. It falls back to the underscored event name when the
                        // property is missing or empty.
                        if(screenName != null && screenName.isNotEmpty()){
                            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName)
                        }
                        else{
                            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, eventName)
                        }

                        val screenClass: String? = properties?.get("screen_class")
                        if(screenClass != null && screenClass.isNotEmpty()){
                            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, screenClass)
                        }
                        else{
                            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, eventName)
                        }

                        //Track event!
                        if(activity != null){
                            // Nothing is sent without an activity or when the boolean resource is
                            // false, but stored properties are still updated below.
                            val shouldLog: Boolean = activity.resources?.getBoolean(R.bool.livesdk_trackingSystems_enabled) == true
                            if(shouldLog){
                                firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle)
                            }
                        }
                    }
                    else -> {
                        //Log a custom event
                        if(activity != null){
                            val shouldLog: Boolean = activity.resources?.getBoolean(R.bool.livesdk_trackingSystems_enabled) == true
                            if(shouldLog){
                                firebaseAnalytics.logEvent(eventName, bundle)
                            }
                        }
                    }
                }

                //Update stored properties
                if(properties != null){
                    // Keyed by the raw configKey, spaces included, not the underscored name.
                    updateStoredProperties(firebaseEvent.configKey, properties)
                }
            }

            //Warn about tracking being triggered but unknown
            if(trackingEvents == null){
                // Only a null lookup warns; an empty list logs nothing silently.
                Log.w(javaClass.simpleName, "Firebase event not found: ${eventName}")
            }
        } catch (e: Exception) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
        }
    }

    override fun parseParams(inputParams: Map<String, Any>?, properties: Map<String, String>?, defaultProperties: Map<String, String>, storedProperties: Map<String, String>?): Map<String, String>? {
        // %PAGE_NUMBER% wins over %PAGE_NAME%: Int 1 becomes "1" and maps to "front replica page",
        // while 5 maps to "replica page". The cast writes into the caller's map, so the caller
        // sees the rewritten value.
        if(inputParams != null && inputParams.containsKey("%PAGE_NUMBER%")){
            var pageNumber: Any? = inputParams.get("%PAGE_NUMBER%")
            if (pageNumber is Int) {
                pageNumber = pageNumber.toString()
            }
            (inputParams as HashMap)["%PAGE_NAME%"] = if (pageNumber == "1") "front replica page" else "replica page"
        }
        else if(inputParams != null && inputParams.containsKey("%PAGE_NAME%")){
            // Throws if the value is not a String; the outer catch in trackEvent reports it.
            val page: String = inputParams.get("%PAGE_NAME%") as String
            (inputParams as HashMap)["%PAGE_NAME%"] = if (page == "1") "front replica page" else "replica page"
        }

        val cleanerParams = HashMap<String, String>()
        val parsedParams: Map<String, String>? = super.parseParams(inputParams, properties, defaultProperties, storedProperties)
        parsedParams?.forEach {
            val key = it.key
            var value = it.value

            //Ensure value is within char limit
            if(!PARAM_LENGTH_EXCEPTIONS.contains(key)) {
                // take returns at most 100 characters and leaves shorter values unchanged.
                value = value.take(PARAM_LENGTH_LIMIT)
            }

            //Set param
            cleanerParams[key] = value
        }

        // Never null: if super returns null, an empty map is returned.
        return cleanerParams
    }

    override fun updateActivity(activity: Activity) {
        setActivity(activity)
    }

    override fun onNewIntent(activity: Activity) {

    }
}
