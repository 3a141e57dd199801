package com.app.parentapp

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.analytics.FirebaseAnalytics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** From the start, the app's tracking manager hands the screens' events to Firebase. */
@OptIn(ExperimentalTestApi::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // StartTest's sandbox, whose content server stand-in it shares
@RunWith(RobolectricTestRunner::class)
class LiveAppTrackingManagerTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    /** Only what this start logs counts. */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(AppHostRule())
        .around(object : ExternalResource() { override fun before() = logged().clear() }).around(compose)

    @Test
    fun theLiveScreenAndABottomBarTapAreLoggedWithTheirParams() {
        compose.waitUntilAtLeastOneExists(hasText("Top Stories"), 10_000)
        val logged = logged()
        val archive = logged.first { it.params?.getString(FirebaseAnalytics.Param.SCREEN_NAME) == "archive" }
        assertEquals(FirebaseAnalytics.Event.SCREEN_VIEW, archive.name)
        assertEquals("LiveScreen", archive.params?.getString(FirebaseAnalytics.Param.SCREEN_CLASS))
        // The first subsection view after the start is the launch, the next one is not
        compose.onNodeWithText("World").performClick()
        compose.waitUntil(10_000) { logged.count { it.name == "news_tab" } > 1 }
        val navTypes = logged.filter { it.name == "news_tab" }.map { it.params?.getString("nav_type") }
        assertEquals("Launch", navTypes.first())
        assertTrue("Launch" !in navTypes.drop(1))

        logged.clear()
        compose.onNodeWithText("Editions").performClick()
        compose.waitForIdle()
        val tap = logged.first()
        assertEquals("bottom_bar_click", tap.name)
        assertEquals("Editions", tap.params?.getString("tab_name"))
        assertEquals("android", tap.params?.getString("platform"))
        // Once: the destination change does not track the tab the tap has selected
        assertEquals(listOf("bottom_bar_click"), logged.map { it.name })
    }

    private fun logged() = FirebaseAnalytics.getInstance(ApplicationProvider.getApplicationContext()).loggedEvents
}
