// Stand-in for Firebase Analytics (com.google.firebase.analytics.FirebaseAnalytics), which is not
// served here. Own code: it keeps each logged event in [loggedEvents] instead of sending it, so a
// test can read what was logged.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle

class FirebaseAnalytics private constructor() {

    /** One logged event: its name and its parameters. */
    class LoggedEvent(val name: String, val params: Bundle?)

    /** Every event logged so far, oldest first. */
    val loggedEvents: MutableList<LoggedEvent> = mutableListOf()

    fun logEvent(name: String, params: Bundle?) {
        loggedEvents.add(LoggedEvent(name, params?.let { Bundle(it) }))
    }

    object Param {
        const val SCREEN_NAME = "screen_name"
        const val SCREEN_CLASS = "screen_class"
    }

    object Event {
        const val SCREEN_VIEW = "screen_view"
    }

    companion object {
        private var instance: FirebaseAnalytics? = null

        /** The one instance of the app, as with Firebase. */
        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): FirebaseAnalytics =
            instance ?: FirebaseAnalytics().also { instance = it }
    }
}
