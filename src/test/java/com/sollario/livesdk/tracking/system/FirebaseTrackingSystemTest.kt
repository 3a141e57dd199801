/*
 * Tests the Firebase tracking system built from event templates keyed by event name, plus a global
 * placeholder map. parseParams fills a template's placeholders from the call's parameters, and
 * trackEvent logs each matching template through FirebaseAnalytics. Logged events are read back
 * from the instance's loggedEvents list, which is cleared before each test. The second test also
 * shows which calls log nothing, and which of them still update the stored properties.
 */
package com.sollario.livesdk.tracking.system

import android.app.Activity
import android.content.res.Resources
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.analytics.FirebaseAnalytics
import com.sollario.timessdk.sdk.manager.tracking.TrackerEventTemplate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FirebaseTrackingSystemTest {
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()
    private val logged = FirebaseAnalytics.getInstance(app).loggedEvents
    private val activity = Robolectric.buildActivity(Activity::class.java).create().get()
    /**
     * "custom" holds two templates, but only the EVENT one produces a logged event; the
     * TRACKER_TRIGGER_SCREEN one adds nothing to loggedEvents. %PLATFORM% comes from the global
     * map, not from the call.
     */
    private val system = FirebaseTrackingBuilder(app, mapOf(
        "screen" to listOf(TrackerEventTemplate("page view", "SCREEN_VIEW", mapOf("screen_name" to "%NAME%", "screen_class" to "%CLASS%"))),
        "custom" to listOf(
            TrackerEventTemplate("on screen", "TRACKER_TRIGGER_SCREEN", mapOf("section" to "%SECTION%")),
            TrackerEventTemplate("tab click", "EVENT", mapOf("tab" to "%TAB%", "section" to "%SECTION%", "platform" to "%PLATFORM%")))
    ), mapOf("%PLATFORM%" to "android")).build()

    @Before
    fun clear() = logged.clear()

    private fun track(activity: Activity?, event: String, vararg params: Pair<String, Any>) =
        system.trackEvent(activity, event, hashMapOf(*params))

    @Test
    fun parseParamsNamesPagesAndCutsLongValuesButTheExceptions() {
        fun pageName(vararg params: Pair<String, Any>) =
            system.parseParams(hashMapOf(*params), mapOf("screen_name" to "%PAGE_NAME%"), emptyMap(), null)!!["screen_name"]
        // %PAGE_NUMBER% 1, as an Int or as "1", gives "front replica page" and wins over
        // %PAGE_NAME%. Any other number, such as 12, gives "replica page".
        assertEquals("front replica page", pageName("%PAGE_NUMBER%" to 1))
        assertEquals("front replica page", pageName("%PAGE_NUMBER%" to "1", "%PAGE_NAME%" to "x"))
        assertEquals("replica page", pageName("%PAGE_NUMBER%" to 12))
        // With no page number, a %PAGE_NAME% of "1" still counts as the front page, and "Sport"
        // does not.
        assertEquals("front replica page", pageName("%PAGE_NAME%" to "1"))
        assertEquals("replica page", pageName("%PAGE_NAME%" to "Sport"))

        val long = "x".repeat(150)
        val keys = listOf("headline", "page_title", "page_referrer", "page_location")
        val parsed = system.parseParams(hashMapOf("%V%" to long), keys.associateWith { "%V%" }, emptyMap(), null)!!
        // A 150-character headline is cut to 100 characters, while page_title, page_referrer and
        // page_location keep all 150.
        assertEquals(100, parsed["headline"]!!.length)
        keys.drop(1).forEach { assertEquals(long, parsed[it]) }
        assertEquals(emptyMap<String, String>(), system.parseParams(null, null, emptyMap(), null))
    }

    @Test
    fun trackEventLogsScreenViewsAndCustomEventsOnlyWhenItMay() {
        track(activity, "screen", "%NAME%" to "News", "%CLASS%" to "LiveScreen")
        track(activity, "screen")
        track(activity, "custom", "%TAB%" to "Live", "%SECTION%" to "Sport")
        // Template types map to event names: SCREEN_VIEW logs "screen_view", and the EVENT
        // template "tab click" logs "tab_click".
        assertEquals(listOf("screen_view", "screen_view", "tab_click"), logged.map { it.name })
        assertEquals(listOf("News", "LiveScreen"), logged[0].params!!.let { listOf(it.getString("screen_name"), it.getString("screen_class")) })
        // Without a screen name or class, the template's name stands for both.
        assertEquals(listOf("page_view", "page_view"), logged[1].params!!.let { listOf(it.getString("screen_name"), it.getString("screen_class")) })
        assertEquals(listOf("Live", "Sport", "android"), logged[2].params!!.let { p -> listOf("tab", "section", "platform").map { p.getString(it) } })
        // %LAST_EVENT% holds the name of the last template applied.
        assertEquals("tab click", system.getStoredProperties()!!["%LAST_EVENT%"])

        logged.clear()
        // Every getBoolean on these resources returns false, which turns tracking off for an
        // activity that uses them.
        val off = object : Resources(app.assets, app.resources.displayMetrics, app.resources.configuration) {
            override fun getBoolean(id: Int) = false
        }
        val disabled = object : Activity() { override fun getResources() = off }
        track(disabled, "screen")
        track(disabled, "custom", "%TAB%" to "Off")
        // A null activity logs nothing, but its parameters are still stored, which is why %TAB%
        // ends as "No activity".
        track(null, "custom", "%TAB%" to "No activity")
        track(activity, "unknown", "%TAB%" to "Unknown")
        // An Int given as %PAGE_NAME% to a screen event is the failed call that the assertions
        // below refer to.
        track(activity, "screen", "%PAGE_NAME%" to 5)
        assertTrue(logged.isEmpty())
        // What was not logged is still stored, but for the unknown event and the failed one.
        assertEquals("No activity", system.getStoredProperties()!!["%TAB%"])
    }
}
