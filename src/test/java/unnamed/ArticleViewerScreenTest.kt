/*
 * Drives the whole app under Robolectric, from MainActivity's live feed into the SDK's article
 * viewer. It checks that pager WebViews hold each article's HTML and that link URLs given to the
 * WebViewClient move between articles. It also covers the font slider, share, bookmark, comments,
 * galleries and back navigation. Three helpers carry every test: webViews lists attached WebViews,
 * waitForPage polls until the on-screen one holds a headline, and link feeds a URL to
 * shouldOverrideUrlLoading. Some steps stop ContentServer to check that pages already loaded are
 * kept, or that an error shows, and then start it again for the steps that follow.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import brinelor.LiveAppSecurityManager
import com.app.parentapp.AppHostRule
import com.app.parentapp.MainActivity
import com.google.firebase.analytics.FirebaseAnalytics
import com.sollario.contentserver.ContentServer
import com.sollario.livesdk.R
import com.sollario.livesdk.SollaRioSdk
import com.sollario.livesdk.appconfig.AppConfig
import com.sollario.livesdk.navigation.SollaRioSDKNavGraph
import com.sollario.livesdk.navigation.articleViewerRoute
import com.sollario.livesdk.util.translation.JavaScriptInterface
import com.sollario.reader_sdk.ReaderManagerInstance
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The article viewer as the SDK's nav graph joins it, from the app's start. */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class ArticleViewerScreenTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    /**
     * AppHostRule is the outer rule, so it is set up before the compose rule launches MainActivity
     * and torn down after the activity closes.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(AppHostRule()).around(compose)

    /**
     * Walks the view tree depth-first from the decor view. Detached WebViews, such as pages a
     * pager has dropped, are left out.
     */
    private fun webViews(view: View = compose.activity.window.decorView): List<WebView> = when (view) {
        is WebView -> listOf(view).filter { it.isAttachedToWindow }
        is ViewGroup -> (0 until view.childCount).flatMap { webViews(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The page shown (a WebView the pager has placed on screen) once it holds this article's HTML. */
    private fun waitForPage(headline: String): WebView {
        val width = compose.activity.window.decorView.width
        // A page counts as shown when the x of its left edge is within half the window width of
        // zero. With a width of 1080, a page at x 0 passes while neighbours at 1080 or -1080 fail.
        // The page must also have loaded HTML through loadDataWithBaseURL that contains the
        // headline.
        fun shown() = webViews().firstOrNull {
            Math.abs(IntArray(2).also(it::getLocationOnScreen)[0]) < width / 2 &&
                shadowOf(it).lastLoadDataWithBaseURL?.data?.contains(headline) == true
        }
        // Polls for up to 30 seconds, idling the main looper on each poll so that posted loads and
        // pager moves run. waitUntil throws on timeout.
        compose.waitUntil(30_000) {
            shadowOf(Looper.getMainLooper()).idle()
            shown() != null
        }
        // The page is looked up again, since waitUntil returns no value.
        return shown()!!
    }

    private fun link(view: WebView, url: String): Boolean {
        // A main-frame GET made with a user gesture, as a tapped link would be.
        val request = object : WebResourceRequest {
            override fun getUrl() = Uri.parse(url)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        var consumed = false
        // WebViewClient callbacks belong on the main thread. The result is captured in consumed
        // because runOnUiThread returns nothing.
        compose.runOnUiThread { consumed = view.webViewClient.shouldOverrideUrlLoading(view, request) }
        return consumed
    }

    @Test
    fun aLiveCardOpensTheViewerAndItsBarAndLinksWork() {
        compose.waitUntilAtLeastOneExists(hasText("City council approves new river bridge"), 30_000)
        // The headline may appear on more than one card, so the first match is tapped.
        compose.onAllNodesWithText("City council approves new river bridge").onFirst().performClick()
        waitForPage("City council approves new river bridge")

        compose.onRoot().performTouchInput { swipeLeft() }
        val page = waitForPage("Rail strike called off after late talks")
        // The page's next link moves forward to the schools article, and its previous link comes
        // back to the rail strike one. A new WebView may then show it, so it is looked up again.
        assertTrue(link(page, "https://nextarticle"))
        assertTrue(link(waitForPage("Schools to open an hour later in winter"), "https://prevarticle"))
        val shown = waitForPage("Rail strike called off after late talks")

        compose.onNodeWithText("Aa").performClick()
        // Slider position 9 must reach the page as a font multiplier of 1.5 and be saved under
        // articleTextSize. The default of 0f makes a missing key fail.
        compose.onNodeWithTag("FontSlider").performSemanticsAction(SemanticsActions.SetProgress) { it(9f) }
        compose.waitForIdle()
        assertEquals("javascript:multiplyFontSize(1.5)", shadowOf(shown).lastLoadedUrl)
        val prefs = SollaRioSdk.sollaRioSdkContainer.context.getSharedPreferences("article_viewer", Context.MODE_PRIVATE)
        assertEquals(9f, prefs.getFloat("articleTextSize", 0f))

        compose.onNodeWithContentDescription("Share").performClick()
        val chooser = shadowOf(compose.activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the send intent, whose text must end with the path of the shown
        // article's page.
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("articles/n2.html"))

        compose.onNodeWithContentDescription("Bookmark").assertExists()
        compose.onNodeWithContentDescription("Audio").performClick()
        // Tapping Audio must leave the article's headline on screen.
        compose.waitUntilAtLeastOneExists(hasText("Rail strike called off after late talks"), 5_000)

        assertTrue(link(shown, "https://nextarticle"))
        val next = waitForPage("Schools to open an hour later in winter")
        // With the server stopped, the next link is still consumed, but loading fails and the
        // connection message must show. Restarting the server keeps it available for later steps.
        ContentServer.stop()
        assertTrue(link(next, "https://nextarticle"))
        compose.waitUntilAtLeastOneExists(hasText("Check your connection and try again."), 10_000)
        ContentServer.start()

        compose.onAllNodesWithContentDescription("Back").onFirst().performClick()
        compose.waitUntilAtLeastOneExists(hasText("Top Stories"), 10_000)
        // Back from the viewer must leave no attached WebView.
        assertTrue(webViews().isEmpty())
    }

    @Test
    fun commentingGalleriesAndReopeningKeepTheirArticles() {
        val first = "City council approves new river bridge"
        val second = "Rail strike called off after late talks"
        val premium = "What the new budget means for households"
        // More than one Back control can exist, so the first one is used.
        fun back() = compose.onAllNodesWithContentDescription("Back").onFirst().performClick()
        compose.waitUntilAtLeastOneExists(hasText(first), 30_000)
        compose.onAllNodesWithText(first).onFirst().performClick()
        waitForPage(first)

        // The config's permissions reach the reader: commenting shows and opens its screen
        compose.onNodeWithContentDescription("Comments").performClick()
        compose.waitUntilAtLeastOneExists(hasText("Comments"), 5_000)
        back()

        // The bookmarked second article's gallery is its own; back from it keeps that article and
        // its HTML (with no server to load them again)
        assertTrue(link(waitForPage(first), "https://nextarticle"))
        val page = waitForPage(second)
        // Saving shows "Article saved". The bookmark is also what later puts this article under
        // Saved.
        compose.onNodeWithContentDescription("Bookmark").performClick()
        compose.waitUntilAtLeastOneExists(hasText("Article saved"), 5_000)
        // A page number past the last article from the page's script is not taken
        val articles = SollaRioSdk.sollaRioSdkContainer.articleViewerViewModelFactory.create().articleList.value!!
        compose.runOnUiThread { (shadowOf(page).getJavascriptInterface("Android") as JavaScriptInterface).setPageIndex("${articles.size}") }
        assertTrue(link(page, "https://articletype-photo"))
        compose.waitUntilAtLeastOneExists(hasText(second), 5_000)
        // Stopping the server before going back means the second article can only reappear from
        // what the viewer kept.
        ContentServer.stop()
        back()
        waitForPage(second)
        ContentServer.start()

        // Signed out, a premium article's gallery is refused and tracked
        assertTrue(link(waitForPage(second), "https://gotorpage?4"))
        assertTrue(link(waitForPage(premium), "https://articletype-photo"))
        compose.waitForIdle()
        // The gallery's headline must not appear, and the refusal must be logged as a
        // gallery_insufficient_permission analytics event.
        compose.onNodeWithText(premium).assertDoesNotExist()
        assertTrue(FirebaseAnalytics.getInstance(compose.activity).loggedEvents.any { it.name == "gallery_insufficient_permission" })

        // Opened again, from Saved, the viewer's first frame loads (the last list would show the
        // bar), and then it shows the chosen article
        back()
        compose.onNodeWithText("Saved").performClick()
        compose.waitUntilAtLeastOneExists(hasText(second), 10_000)
        // The clock is stopped so the first frames can be stepped one at a time. Up to 20 frames
        // are advanced until either the loading indicator or the Comments button is drawn. The
        // indicator must then be the one present, and the clock is set running again.
        compose.mainClock.autoAdvance = false
        compose.onNodeWithText(second).performClick()
        val loading = hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)
        repeat(20) {
            val drawn = compose.onAllNodes(loading or hasContentDescription("Comments")).fetchSemanticsNodes()
            if (drawn.isEmpty()) compose.mainClock.advanceTimeByFrame()
        }
        compose.onNode(loading).assertExists()
        compose.mainClock.autoAdvance = true
        waitForPage(second)
    }

    @Test
    fun startIndexAccessSliderAndLinkRules() {
        lateinit var nav: NavHostController
        compose.runOnUiThread {
            // Replaces the app's content with a bare NavHost whose start screen is empty and which
            // includes the SDK graph with a default AppConfig. The viewer can then be opened
            // directly by route.
            compose.activity.setContent {
                MaterialTheme {
                    nav = rememberNavController()
                    NavHost(nav, startDestination = "start") {
                        composable("start") {}
                        SollaRioSDKNavGraph(this, compose.activity.supportFragmentManager, nav, AppConfig())
                    }
                }
            }
        }
        compose.waitForIdle()
        fun open(uniqueId: String, index: Int) = compose.runOnUiThread {
            // Every route uses the feed news-top and the titles News. Only the article id and the
            // start index vary.
            nav.navigate(articleViewerRoute(uniqueId, "news-top", index, 0, 0, "News", "News", "live"))
        }

        // No article with this id: the route's index, counted as the live screen counts it (the advert
        // before n5 is not a page); a premium article without sign-in has no bookmark
        open("unknown", 4)
        val premium = waitForPage("What the new budget means for households")
        compose.onNodeWithText("Aa").assertExists()
        compose.onNodeWithContentDescription("Bookmark").assertDoesNotExist()

        // Any link with a host is consumed, even one the page does not know or a replace link without
        // its address; one without a host is not
        assertTrue(link(premium, "https://example.com/page"))
        assertTrue(link(premium, "https://loadurlfrominte"))
        assertFalse(link(premium, "about:blank"))
        // The WebView is the same instance as before, so none of these links moved the pager.
        assertEquals(premium, waitForPage("What the new budget means for households"))

        // The share link finds the article whatever the index; signed in, the bookmark shows
        (ReaderManagerInstance.getInstance().securityManager as LiveAppSecurityManager).onLoginResult(true)
        // The id is the article's full page URL, and the index 0 must be overridden by that match.
        open(compose.activity.getString(R.string.content_base_url) + "articles/n5.html", 0)
        compose.waitUntilAtLeastOneExists(hasContentDescription("Bookmark"), 10_000)
        val page = waitForPage("What the new budget means for households")

        // Slider positions to the page's font multiplier (9 to 1.5 is the first test's)
        compose.onNodeWithText("Aa").performClick()
        compose.waitUntilAtLeastOneExists(hasTestTag("FontSlider"), 5_000)
        // With 9 giving 1.5 in the first test, every pair fits multiplier = 0.75 + position / 12.
        // Each step of 3 adds 0.25, so 3 gives 1.0 and 15 gives 2.0.
        for ((position, multiplier) in listOf(15f to "2.0", 12f to "1.75", 6f to "1.25", 3f to "1.0")) {
            compose.onNodeWithTag("FontSlider").performSemanticsAction(SemanticsActions.SetProgress) { it(position) }
            compose.waitForIdle()
            assertEquals("javascript:multiplyFontSize($multiplier)", shadowOf(page).lastLoadedUrl)
        }
    }
}
