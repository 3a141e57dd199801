/*
 * Exercises bookmarking end to end through MainActivity inside AppHostRule, using a single test
 * that taps the card buttons and then reads the Saved tab. Each bookmark tap takes the first
 * button still described as "Bookmark", so successive taps walk down the feed, and the snackbar
 * text is used to wait until each tap has landed. The saved list is checked, the activity is
 * recreated to show that the bookmarks persist, and one bookmark is then removed from the Live
 * tab. The test ends by opening a saved article.
 */
package com.sollario.livesdk.screens.mycontent

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import com.app.parentapp.AppHostRule
import com.app.parentapp.MainActivity
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Bookmarks made on live cards, with undo, listed in my content and kept across a recreation. */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class BookmarksTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    /**
     * AppHostRule is the outer rule, so it is set up before the compose rule launches MainActivity
     * and torn down after it.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(AppHostRule()).around(compose)

    /**
     * These are the titles of the first four cards on the Live feed, top to bottom, which is the
     * order the bookmark taps reach them.
     */
    private val first = "City council approves new river bridge"
    private val second = "Rail strike called off after late talks"
    private val third = "Schools to open an hour later in winter"
    private val fourth = "Harbour festival returns this weekend"

    private fun waitFor(text: String) = compose.waitUntilAtLeastOneExists(hasText(text), 30_000)
    /**
     * Matches the vertically scrolling card list and not the tab rows, which are scrollable but
     * have no vertical axis range.
     */
    private fun cards() = compose.onNode(hasScrollToNodeAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange))
    private fun waitGone(text: String) = compose.waitUntilDoesNotExist(hasText(text), 30_000)

    private fun bookmarkNext(snackbar: String) {
        // The card's buttons lie under its picture, below the fold
        cards().performScrollToNode(hasContentDescription("Bookmark"))
        // Index 0 is the first card whose button still reads "Bookmark", because a saved card's
        // button is described as "Remove bookmark" instead.
        compose.onAllNodesWithContentDescription("Bookmark")[0].performScrollTo().performClick()
        waitFor(snackbar)
    }

    private fun savedTab() {
        compose.onNodeWithText("Saved").performClick()
        waitFor(first)
    }

    @Test
    fun bookmarksAreListedKeptAndRemoved() {
        waitFor(first)
        bookmarkNext("Article saved")
        // Waiting for the snackbar to leave means the next waitFor sees a fresh "Article saved"
        // rather than the one still on screen.
        waitGone("Article saved")
        bookmarkNext("Article saved")
        waitGone("Article saved")
        bookmarkNext("Article saved")
        compose.onNodeWithText("Undo").performClick()
        waitGone("Article saved")
        // The undone card offers "Bookmark" again: the next tap saves that card, not the one beside it
        bookmarkNext("Article saved")
        waitGone("Article saved")

        savedTab()
        compose.onNodeWithText(second).assertExists()
        compose.onNodeWithText(third).assertExists()
        compose.onNodeWithText(fourth).assertDoesNotExist()

        // Recreating the activity checks that bookmarks outlive the activity instance.
        compose.activityRule.scenario.recreate()
        compose.waitForIdle()
        // The Saved tab may or may not be restored after recreation, so it is reopened only when
        // the second title is not shown.
        if (compose.onAllNodes(hasText(second)).fetchSemanticsNodes().isEmpty()) savedTab()
        waitFor(second)
        compose.onNodeWithText(first).assertExists()
        compose.onNodeWithText(fourth).assertDoesNotExist()

        compose.onNodeWithText("Live").performClick()
        waitFor(first)
        cards().performScrollToNode(hasContentDescription("Remove bookmark"))
        compose.onAllNodesWithContentDescription("Remove bookmark")[0].performScrollTo().performClick()
        waitFor("Article removed")
        // The test taps the tab directly instead of calling savedTab, because savedTab waits for
        // the first title, which has just been removed.
        compose.onNodeWithText("Saved").performClick()
        waitFor(second)
        compose.onNodeWithText(first).assertDoesNotExist()

        // A bookmark opens the article viewer
        compose.onNodeWithText(second).performClick()
        waitFor("Aa")
    }
}
