/*
 * Replaces MainActivity's content with a bare AppNavHost and drives its NavHostController
 * directly, route by route. The host is built from the config the activity's
 * SimpleBaseScreenViewModel has loaded. host() must run first in each test: it waits for the
 * config, sets the content and waits for the live screen, and it fills navController, which open()
 * and the web view checks need. Screens are recognised by a text or semantics matcher, and web
 * view screens by the URL last loaded into any WebView in the window. audioPlayerShowing is
 * Compose state, so writing it recomposes the host with the new flag.
 */
package com.app.parentapp.navigation

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import com.app.parentapp.AppHostRule
import com.app.parentapp.MainActivity
import com.app.parentapp.viewmodels.SimpleBaseScreenViewModel
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** AppNavHost with what MainActivity hands it: its fragment manager, the served config, the bar's padding. */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class AppNavHostTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(AppHostRule()).around(compose)

    private lateinit var navController: NavHostController
    private val audioPlayerShowing = mutableStateOf(false)

    /**
     * ViewModelProvider on the activity returns the instance MainActivity already holds, so this
     * reads whatever config the activity has fetched, or null before it arrives.
     */
    private fun config() = ViewModelProvider(compose.activity)[SimpleBaseScreenViewModel::class.java].config.value

    private fun host() {
        // Waiting for a non-null config is what makes the !! on the next line hold.
        compose.waitUntil(10_000) { config() != null }
        val config = config()!!
        // setContent must run on the main thread. It replaces the activity's own composition, so
        // only this host is shown. The bottom padding is fixed at 80 dp so the audio check below
        // has a known amount.
        compose.runOnUiThread { compose.activity.setContent {
            // navController stays uninitialised until the first composition runs, which the wait
            // for Top Stories below ensures.
            navController = rememberNavController()
            // audioPlayerShowing.value is read inside the composition, so later writes to it
            // recompose AppNavHost with the new value.
            AppNavHost(
                startingScreen = NavigationItem.Live.route,
                fragmentManager = compose.activity.supportFragmentManager,
                appConfig = config,
                navController = navController,
                padding = PaddingValues(bottom = 80.dp),
                audioPlayerShowing = audioPlayerShowing.value
            )
        } }
        compose.waitUntilAtLeastOneExists(hasText("Top Stories"), 10_000)
    }

    private fun open(route: String, text: String, substring: Boolean = false) =
        open(route, hasText(text, substring))

    /**
     * navigate has to be called on the main thread. The wait then covers the screen's own loading,
     * up to ten seconds.
     */
    private fun open(route: String, shows: SemanticsMatcher) {
        compose.runOnUiThread { navController.navigate(route) }
        compose.waitUntilAtLeastOneExists(shows, 10_000)
    }

    /**
     * Searches depth first from the decor view and returns the first WebView's last loaded URL, as
     * recorded by Robolectric's shadow, or null when no WebView has loaded one.
     */
    private fun webViewUrl(view: View = compose.activity.window.decorView): String? = when (view) {
        is WebView -> shadowOf(view).lastLoadedUrl
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { webViewUrl(view.getChildAt(it)) }
        else -> null
    }

    @Test
    fun everyRouteOpensItsScreen() {
        host()
        open("editions", "The Daily Edition")
        open("play", "Play")
        open("mycontent", "My Content")
        open("podcast", "Morning briefing", substring = true)
        open("watch", "Watch")
        open("topicselector", "Sport")
        open("feed/opinion /Opinion", "The case for more night buses", substring = true)
        // The subtabs and webview routes are not fixed strings, so they come from a menu built
        // from the served config. first throws if the config has no tab of that type.
        val menu = createBottomBarMenu(config()!!.tabs, "live")
        open(menu.first { it.type == "subtabs" }.route, "Daily crossword", substring = true)
        // The puzzle and web view screens have no text to match, so their arrival is detected by
        // the suffix of the URL their WebView loaded.
        compose.runOnUiThread { navController.navigate("puzzle") }
        compose.waitUntil(10_000) { webViewUrl()?.endsWith("/puzzle.html") == true }
        compose.runOnUiThread { navController.navigate(menu.first { it.type == "webview" }.route) }
        compose.waitUntil(10_000) { webViewUrl()?.endsWith("/about.html") == true }

        // Onboarding's button and search's back go back to the screen before.
        open("datausage", "Data usage")
        // Data usage was opened just before, so it is the screen that onboarding's Continue and
        // search's Back must both return to.
        open("onboarding", "Welcome")
        compose.onNodeWithText("Continue").performClick()
        compose.waitUntilAtLeastOneExists(hasText("Data usage"), 10_000)
        open("search", hasContentDescription("Back"))
        compose.onNodeWithContentDescription("Back").performClick()
        compose.waitUntilAtLeastOneExists(hasText("Data usage"), 10_000)

        // The bottom padding doubles while the audio player shows.
        val shown = compose.onNodeWithText("Data usage")
        // Bounds are in dp. The height is read with the audio flag off, then again after it turns
        // on, within 1 dp. Example: a height h with 80 dp of padding must become h - 80 once the
        // padding is 160 dp.
        val height = shown.getBoundsInRoot().let { it.bottom - it.top }
        audioPlayerShowing.value = true
        // waitForIdle lets the state write recompose and lay out before the bounds are read again.
        compose.waitForIdle()
        assertEquals((height - 80.dp).value, shown.getBoundsInRoot().let { it.bottom - it.top }.value, 1f)
    }

    @Test
    fun settingsAndKioskArguments() {
        host()
        // Only "true", in any case, is true; the level and the id are passed on as written.
        open("settings/TRUE/yes/premium/abc/false", "Unique id: abc")
        // Each label is only checked to exist, not to be displayed, so a label laid out off screen
        // still passes.
        listOf("Paywall: true", "My account: false", "Content access level: premium", "Subscription: false")
            .forEach { compose.onNodeWithText(it).assertExists() }
        // Kiosk's back button only when asked; it goes back.
        open("kiosk", "Kiosk")
        // fetchSemanticsNodes counts matches without asserting, so a count of zero shows that the
        // plain kiosk route draws no Back button.
        assertEquals(0, compose.onAllNodes(hasContentDescription("Back")).fetchSemanticsNodes().size)
        open("kiosk?showBackButton=true", "Kiosk")
        // The plain kiosk entry lies below on the back stack, so after Back a Kiosk screen still
        // shows. The zero count then confirms it is the one without a back button.
        compose.onNodeWithContentDescription("Back").performClick()
        compose.waitUntilAtLeastOneExists(hasText("Kiosk"), 10_000)
        assertEquals(0, compose.onAllNodes(hasContentDescription("Back")).fetchSemanticsNodes().size)
    }
}
