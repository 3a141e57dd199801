/*
 * Checks the app's bottom bar in two ways. First, it taps tabs in a launched MainActivity and
 * reads which screen appears and how many analytics events name the tab. Second, it calls
 * createBottomBarMenu, findCurrentPage and calculateFontSize directly on hand-built TabsItem
 * lists. The direct tests pin down menu order, which tab types survive, how each type's route is
 * encoded and which route counts as current.
 */
package com.app.parentapp.navigation

import android.util.Base64
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.app.parentapp.AppHostRule
import com.app.parentapp.MainActivity
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.sollario.livesdk.appconfig.TabObject
import com.sollario.livesdk.appconfig.TabsItem
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class BottomNavBarTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(AppHostRule()).around(compose)

    /**
     * Counts, over every event logged so far in the process, those whose tab_name parameter equals
     * tab. Tests compare counts before and after a tap, so events from earlier steps do not
     * matter.
     */
    private fun tracked(tab: String) = FirebaseAnalytics.getInstance(ApplicationProvider.getApplicationContext())
        .loggedEvents.count { it.params?.getString("tab_name") == tab }

    /**
     * Requiring a click action as well as the text keeps non-clickable text with the same words
     * from being matched.
     */
    private fun tab(name: String) = compose.onNode(hasText(name) and hasClickAction())

    @Test
    fun tappingATabMovesTheHighlightOpensItsRouteAndTracksIt() {
        // Top Stories showing marks that the live screen, and with it the bar, is up before any
        // tab is tapped.
        compose.waitUntilAtLeastOneExists(hasText("Top Stories"), 10_000)
        val before = tracked("Editions")
        tab("Editions").performClick()
        compose.waitUntilAtLeastOneExists(hasText("The Daily Edition"), 10_000)
        val afterTap = tracked("Editions")
        assert(afterTap > before)
        // The highlighted tab again: no navigation, no tracking.
        tab("Editions").performClick()
        // Nothing new should appear, so only idleness is awaited before checking the count is
        // still afterTap.
        compose.waitForIdle()
        assertEquals(afterTap, tracked("Editions"))
        // The subtabs route carries its tabs: both show, the first one's feed below.
        tab("Puzzles").performClick()
        compose.waitUntilAtLeastOneExists(hasText("Weekly"), 10_000)
        compose.waitUntilAtLeastOneExists(hasText("Daily crossword", substring = true), 10_000)
        // Live is no longer highlighted, so it opens again.
        tab("Live").performClick()
        compose.waitUntilAtLeastOneExists(hasText("Top Stories"), 10_000)
    }

    /**
     * Icons default to empty strings. A tab without an icon is made by copying with tabicon =
     * null, and the expected menu below drops that entry.
     */
    private fun tabItem(type: String?, name: String?, value: String? = null, obj: TabObject? = null) =
        TabsItem(type = type, tabname = name, tabicon = "", darktabicon = "", value = value, `object` = obj)

    @Test
    fun menuFollowsTheConfigTabs() {
        // Kept so the Puzzles route's encoded part can be compared with it after the round trip
        // through JSON and Base64.
        val subtabs = listOf(tabItem("feed", "Daily", obj = TabObject(feedguid = "d", sectionname = "Daily")))
        // Worked order: after the unknown, null-type and no-icon entries drop out, the list runs
        // Live, Puzzles, Opinion, Games, Crossword, About, Editions. With editions preferred, Live
        // in first place and Editions in last place swap, giving the expected titles.
        val menu = createBottomBarMenu(
            listOf(
                tabItem("live", "Live"),
                tabItem("subtabs", "Puzzles", obj = TabObject(tabItems = subtabs)),
                tabItem("feed", "Opinion", obj = TabObject(feedguid = "opinion", sectionname = "Opinion")),
                tabItem("unknown", "Nothing"),
                tabItem(null, "Nothing either"),
                tabItem("subtabs", "No icon").copy(tabicon = null),
                tabItem("play", "Games", value = "games"),
                tabItem("play", "Crossword", value = "webview"),
                tabItem("webview", "About", value = "http://host/a b.html"),
                tabItem("editions", "Editions"),
            ),
            "editions"
        )
        // Editions and Live trade places for the preferred home; unknown types are left out.
        assertEquals(
            listOf("Editions", "Puzzles", "Opinion", "Games", "Crossword", "About", "Live"),
            menu.map { it.title }
        )
        // The subtabs route splits into screen, tab name, the subtab list as URL-safe Base64 JSON,
        // a single-space subtab name and index 0. URL-safe Base64 uses no '/', so the split leaves
        // the encoded part whole.
        val (screen, tabName, json, subtabName, index) = menu[1].route.split("/")
        assertEquals(listOf("customtab", "Puzzles", " ", "0"), listOf(screen, tabName, subtabName, index))
        val decoded = String(Base64.decode(json, Base64.URL_SAFE))
        assertEquals(subtabs, Gson().fromJson(decoded, Array<TabsItem>::class.java).toList())
        assertEquals("feed/opinion /Opinion", menu[2].route)
        // The play tab with value games maps to the play route, while a play tab whose value is
        // webview maps to puzzle.
        assertEquals(listOf("play", "puzzle"), listOf(menu[3].route, menu[4].route))
        // The URL is form-encoded into one route segment: ':' and '/' become %3A and %2F and the
        // space becomes '+'.
        assertEquals("webview/http%3A%2F%2Fhost%2Fa+b.html", menu[5].route)

        // The web view route is made again from its template on the next build.
        val again = createBottomBarMenu(listOf(tabItem("webview", "About", value = "http://other")), "live")
        assertEquals("webview/http%3A%2F%2Fother", again.single().route)
        // Live already first, or one of the two missing: the order stays.
        assertEquals(listOf("Live", "Editions"), createBottomBarMenu(listOf(tabItem("live", "Live"), tabItem("editions", "Editions")), "live").map { it.title })
        assertEquals(listOf("Games", "Live"), createBottomBarMenu(listOf(tabItem("play", "Games"), tabItem("live", "Live")), "live").map { it.title })
        // A null tab list yields an empty menu rather than an error.
        assertEquals(emptyList<NavigationItem>(), createBottomBarMenu(null, "live"))
    }

    @Test
    fun currentPageAndFontSize() {
        val menu = createBottomBarMenu(
            listOf(
                tabItem("live", "Live"),
                tabItem("subtabs", "Puzzles", obj = TabObject(tabItems = listOf(tabItem("feed", "Daily")))),
                tabItem("feed", "Opinion", obj = TabObject(feedguid = "opinion", sectionname = "Opinion")),
            ),
            "live"
        )
        // findCurrentPage falls back to live for a null or unknown route and returns a route that
        // is in the menu unchanged.
        assertEquals("live", findCurrentPage(null, menu))
        assertEquals("live", findCurrentPage("nowhere", menu))
        assertEquals(menu[2].route, findCurrentPage(menu[2].route, menu))
        // The subtabs route pattern with a {json} placeholder resolves to the concrete Puzzles
        // route in the menu.
        assertEquals(menu[1].route, findCurrentPage("customtab/Puzzles/{json}", menu))

        // With 359 as the second argument the size is 8.5 for both 3 and 6 tabs. With 360, 4 tabs
        // give 12 and 5 tabs give 10.
        assertEquals(8.5f, calculateFontSize(3, 359f))
        assertEquals(8.5f, calculateFontSize(6, 359f))
        assertEquals(12f, calculateFontSize(4, 360f))
        assertEquals(10f, calculateFontSize(5, 360f))
    }
}
