/*
 * Drives the live screen inside the launched MainActivity. It covers placeholder frames before the
 * cards, bookmarking and sharing through the article viewer, moving the section pager by tapping
 * and swiping, pull to refresh against an edited copy of the content, and opening a section and
 * subsection from route parameters. Pager moves are checked on screen and in the news_tab
 * analytics events, whose nav_type separates a tap from a swipe. The refresh step points the
 * content server at a temporary copy through a system property and clears it in finally, so later
 * tests read the original files.
 */
package com.sollario.livesdk.screens.livescreen

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.compose.ui.test.swipeLeft
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import androidx.activity.compose.setContent
import android.content.Intent
import com.app.parentapp.navigation.NavigationItem
import kotlinx.coroutines.runBlocking
import androidx.test.core.app.ApplicationProvider
import com.app.parentapp.AppHostRule
import com.app.parentapp.MainActivity
import com.app.parentapp.navigation.AppNavHost
import androidx.compose.foundation.layout.PaddingValues
import com.google.firebase.analytics.FirebaseAnalytics
import com.sollario.contentserver.ContentServer
import com.sollario.livesdk.SollaRioSdk
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.nio.file.Files

/** The live screen as the app opens it on its live tab, over the content server stand-in. */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class LiveScreenTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(AppHostRule()).around(compose)

    private fun waitFor(text: String) = compose.waitUntilAtLeastOneExists(hasText(text), 30_000)

    /**
     * Returns the nav_type of every news_tab event for subSection, in logging order. An event
     * without params gives null.
     */
    private fun navTypesOf(subSection: String): List<String?> =
        FirebaseAnalytics.getInstance(ApplicationProvider.getApplicationContext()).loggedEvents
            .filter { it.name == "news_tab" && it.params?.getString("sub_section") == subSection }
            .map { it.params?.getString("nav_type") }

    @Test
    fun tabsAndSwipesMoveThePagerAndRefreshReloads() {
        // Placeholders first: the frames are held until the live screen shows them
        compose.mainClock.autoAdvance = false
        // With autoAdvance off, frames move only when this loop advances them, one per pass, so
        // the first frame with a placeholder is caught before cards replace it. The 5 ms sleep
        // lets background loading progress between frames, and the assertion fails the test after
        // ten seconds.
        val start = System.currentTimeMillis()
        while (compose.onAllNodes(hasTestTag("placeholder")).fetchSemanticsNodes().isEmpty()) {
            assertTrue(System.currentTimeMillis() - start < 10_000)
            Thread.sleep(5)
            compose.mainClock.advanceTimeByFrame()
        }
        // Turning autoAdvance back on lets the waits below run the clock normally.
        compose.mainClock.autoAdvance = true
        waitFor("City council approves new river bridge")
        // News and Top Stories are selected by default before any tab is touched.
        compose.onNodeWithText("News").assertIsSelected()
        compose.onNodeWithText("Top Stories").assertIsSelected()

        // A bookmark made in the article viewer shows on its card when the live screen shows again,
        // and another card tapped straight away opens the viewer at its article while the cards'
        // bookmarks are still being read (a transaction holds the store until the tap)
        compose.onAllNodesWithText("City council approves new river bridge").onFirst().performClick()
        // The viewer's own Bookmark button is told apart from the cards' bookmark buttons by
        // having an Aa text as a sibling. Aa is also the sign throughout that the viewer is open.
        val viewerBookmark = hasAnySibling(hasText("Aa")) and hasContentDescription("Bookmark")
        compose.waitUntilAtLeastOneExists(viewerBookmark, 30_000)
        compose.onNode(viewerBookmark).performClick()
        compose.waitUntilAtLeastOneExists(hasAnySibling(hasText("Aa")) and hasContentDescription("Remove bookmark"), 10_000)
        // The transaction brackets the back press and the second card's tap. endTransaction
        // without setTransactionSuccessful rolls back, which discards nothing here since the test
        // writes nothing inside it.
        val store = SollaRioSdk.sollaRioSdkContainer.bookmarkDao.writableDatabase
        store.beginTransaction()
        compose.onAllNodesWithContentDescription("Back").onFirst().performClick()
        compose.waitUntilDoesNotExist(hasText("Aa"), 10_000)
        val cards = compose.onNode(hasScrollToNodeAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange))
        cards.performScrollToNode(hasText("Rail strike called off after late talks"))
        compose.onAllNodesWithText("Rail strike called off after late talks").onFirst().performClick()
        store.endTransaction()
        // The viewer showing again proves the second tap opened it even though the store was held.
        compose.waitUntilAtLeastOneExists(hasText("Aa"), 10_000)
        compose.onNodeWithContentDescription("Share").performClick()
        // The started activity carries the share intent in EXTRA_INTENT, as a chooser does. Its
        // text ending with the second card's article path shows the viewer opened at that card and
        // not the first.
        val share = shadowOf(compose.activity).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("articles/n2.html"))
        compose.onAllNodesWithContentDescription("Back").onFirst().performClick()
        compose.waitUntilDoesNotExist(hasText("Aa"), 10_000)
        // performScrollToNode fails when nothing matches, so this passes only if a card now shows
        // the bookmark made in the viewer.
        cards.performScrollToNode(hasContentDescription("Remove bookmark"))

        compose.onNodeWithText("World").performClick()
        waitFor("Leaders meet for climate summit")
        compose.onNodeWithText("World").assertIsSelected()

        compose.onNodeWithText("Sport").performClick()
        waitFor("United win the derby")
        compose.onNodeWithText("Sport").assertIsSelected()
        compose.onNodeWithText("Football").assertIsSelected()

        // Swiping left on a Football card moves to the next subsection, Tennis, without touching
        // the tab row. That is why the events record Swipe for Tennis and Navigation for the World
        // tap.
        compose.onNodeWithText("United win the derby").performTouchInput { swipeLeft() }
        waitFor("Final set thriller in Melbourne")
        compose.onNodeWithText("Tennis").assertIsSelected()
        // Idle first, so the tab-change events are logged before the event list is read.
        compose.waitForIdle()
        assertTrue(navTypesOf("World").contains("Navigation"))
        assertTrue(navTypesOf("Tennis").contains("Swipe"))

        // Pull to refresh fetches the page's feed again: the changed headline shows
        val copy = Files.createTempDirectory("content").toFile()
        // The root is copied rather than edited, so the shared content files stay unchanged. Only
        // the tennis feed's headline is rewritten in the copy.
        ContentServer.root.copyRecursively(copy)
        val feed = File(copy, "feeds/sport-tennis.json")
        feed.writeText(feed.readText().replace("Final set thriller in Melbourne", "Refreshed tennis headline"))
        // contentserver.root is a process-wide system property, set only for the swipe. finally
        // clears it even when the wait for the new headline fails.
        System.setProperty("contentserver.root", copy.path)
        try {
            // A downward swipe on a card starts the page's pull to refresh.
            compose.onNodeWithText("Final set thriller in Melbourne").performTouchInput { swipeDown() }
            waitFor("Refreshed tennis headline")
        } finally {
            System.clearProperty("contentserver.root")
        }
    }

    @Test
    fun routeParametersOpenTheirSectionAndSubsection() {
        waitFor("City council approves new river bridge")
        // The config is read again through the SDK's suspending use case. !! fails the test if
        // that read returns null.
        val config = runBlocking { SollaRioSdk.sollaRioSdkContainer.getAppConfigResponseUseCase()!! }
        lateinit var navController: NavHostController
        // The content is replaced with a bare AppNavHost so navController can be driven directly.
        // The arguments are positional: starting route, fragment manager, config, controller, no
        // padding and the audio player hidden.
        compose.activity.setContent {
            navController = rememberNavController()
            AppNavHost(NavigationItem.Live.route, compose.activity.supportFragmentManager, config, navController, PaddingValues(), false)
        }
        waitFor("City council approves new river bridge")
        // The route names the section and subsection and passes both indexes as 1. The test then
        // checks that Tennis's feed shows with Sport and Tennis selected.
        compose.runOnUiThread { navController.navigate("live/Sport/Tennis?sectionIndex=1&subsectionIndex=1") }
        waitFor("Final set thriller in Melbourne")
        compose.onNodeWithText("Sport").assertIsSelected()
        compose.onNodeWithText("Tennis").assertIsSelected()
    }
}
