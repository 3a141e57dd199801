/*
 * Launches MainActivity, waits for the live tab's first card, then scrolls the card list to each
 * card in turn and taps cards, section cards and a Listen button to check what each opens. The
 * card list is found as the single vertical scroller that can scroll to a node. Content drawn
 * inside WebViews is checked through Robolectric's record of the HTML last given to any WebView in
 * the window. The last test instead replaces the activity's content with a lone
 * DisplayImageFromUrl and watches an image node appear once its URL state is set.
 */
package com.sollario.livesdk.screens.livescreen

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.activity.compose.setContent
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelected
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import com.app.parentapp.AppHostRule
import com.app.parentapp.MainActivity
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.sollario.livesdk.R
import com.sollario.livesdk.SollaRioSdk
import com.sollario.livesdk.ui.shared.DisplayImageFromUrl
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The cards of the live tab's first page, from the stand-in's feed, as the app draws them. */
@OptIn(ExperimentalTestApi::class, ExperimentalGlideComposeApi::class)
@RunWith(RobolectricTestRunner::class)
class LiveScreenCardsTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(AppHostRule()).around(compose)

    /**
     * Every text wait in this class allows 30 seconds.
     */
    private fun waitFor(text: String) = compose.waitUntilAtLeastOneExists(hasText(text), 30_000)

    /**
     * Matches the list holding the cards: it has a scroll-to-node action and a vertical scroll
     * range. performScrollToNode and performScrollToIndex need exactly one match, so a second such
     * scroller on screen would make them fail.
     */
    private fun cards() = compose.onNode(hasScrollToNodeAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange))

    /**
     * Collects every WebView under view, depth first. Views that are neither WebViews nor groups
     * add nothing.
     */
    private fun webViews(view: View): List<WebView> = when (view) {
        is WebView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { webViews(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * True when any WebView's last loadDataWithBaseURL data contains text. Pages given through
     * loadUrl are not seen by this check.
     */
    private fun webViewShows(text: String) = webViews(compose.activity.window.decorView).any {
        shadowOf(it).lastLoadDataWithBaseURL?.data?.contains(text) == true
    }

    @Test
    fun everyCardTypeDrawsAndActs() {
        waitFor("City council approves new river bridge")
        // One headline (or text) for each card type HandleCards names, in feed order
        listOf(
            "City council approves new river bridge", "Rail strike called off after late talks",
            "Schools to open an hour later in winter", "Harbour festival returns this weekend", "/6499/example/banner",
            "What the new budget means for households", "Five things to know this morning",
            "Watch: storm clouds roll over the bay", "Why the library deserves our support", "A letter from the night shift",
            "Ten years of the market square", "Ceasefire holds for a third day", "Photos of the year", "Keeper signs new deal",
            "Final set thriller in Melbourne"
        ).forEach { cards().performScrollToNode(hasText(it)) }
        // This card is reached by position rather than by text because its content lives in a
        // WebView. The semantics tree holds no text from inside it, so the loaded HTML is checked
        // instead.
        cards().performScrollToIndex(14)
        compose.waitUntil(10_000) { webViewShows("Election results") }

        // A card after the advert opens the article viewer at its own article
        cards().performScrollToNode(hasText("What the new budget means for households"))
        // The viewer renders the article as HTML, so its headline is looked for in WebView data
        // and not in the semantics tree.
        compose.onNodeWithText("What the new budget means for households").performClick()
        compose.waitUntil(10_000) { webViewShows("What the new budget means for households") }
        // The back dispatcher must be called on the main thread.
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
    }

    @Test
    fun sectionCardsOpenTheirSectionAndListenStartsTheAudio() {
        // A section card moves the pager to its section's page
        waitFor("City council approves new river bridge")
        // Ceasefire holds for a third day is one of the section cards listed above.
        cards().performScrollToNode(hasText("Ceasefire holds for a third day"))
        compose.onNodeWithText("Ceasefire holds for a third day").performClick()
        // The pager's section tabs expose selection, so World being selected shows the tap changed
        // the page, and the next wait checks World's own feed loaded.
        compose.waitUntilAtLeastOneExists(hasText("World") and isSelected(), 10_000)
        waitFor("Leaders meet for climate summit")

        // A "Best Of" section opens its own feed screen
        compose.onNodeWithText("Top Stories").performClick()
        cards().performScrollToNode(hasText("Photos of the year"))
        compose.onNodeWithText("Photos of the year").performClick()
        // Waiting for Top Stories to vanish tells a new screen apart from a page change, which
        // would keep the tab row on screen.
        compose.waitUntilDoesNotExist(hasText("Top Stories"), 10_000)
        waitFor("Best of")
        waitFor("The year's best long reads")

        // Back on the live tab, a card's "Listen" hands its article to the audio sheets
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        waitFor("Top Stories")
        // Scrolling back to the top makes the first card's Listen button the first match among the
        // composed Listen nodes.
        cards().performScrollToIndex(0)
        compose.onAllNodesWithContentDescription("Listen")[0].performScrollTo().performClick()
        // audioButtonPressedEvent is polled until it holds the first card's article, which is the
        // SDK's sign that the press reached it.
        compose.waitUntil(10_000) { SollaRioSdk.audioButtonPressedEvent.value?.title == "City council approves new river bridge" }
    }

    @Test
    fun aCardImageShowsOnceItsUrlComes() {
        // url is Compose state, so setting it from the test recomposes DisplayImageFromUrl.
        val url = mutableStateOf<String?>(null)
        compose.runOnUiThread { compose.activity.setContent { DisplayImageFromUrl(url.value) } }
        val images = compose.onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Image))
        // With a null URL no node has the Image role. Compose test queries wait for idle, so the
        // count after the URL is set already reflects the recomposition.
        images.assertCountEquals(0)
        // The URL is the app's content_base_url string resource plus a path under images.
        url.value = compose.activity.getString(R.string.content_base_url) + "images/photo.png"
        images.assertCountEquals(1)
    }
}
