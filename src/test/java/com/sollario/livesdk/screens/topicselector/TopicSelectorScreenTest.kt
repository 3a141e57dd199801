/*
 * Checks that deselecting a topic in the topic selector reaches both a fresh subscriber to
 * TopicSelectorEventBus and a Live screen opened after the change. Tapping "News" leaves only
 * Sport selected, so the Live tabs show Football and not Top Stories. The test then sends both
 * sections back through the bus, because the bus is process-wide state shared with later tests.
 */
package com.sollario.livesdk.screens.topicselector

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import com.app.parentapp.AppHostRule
import com.app.parentapp.MainActivity
import com.sollario.livesdk.bus.TopicSelectorEventBus
import com.sollario.livesdk.bus.event.TopicSelectorUpdateEvent
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class TopicSelectorScreenTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(AppHostRule()).around(compose)

    /**
     * Blocks for up to five seconds on the first value the update flow delivers to a new
     * collector, which is the most recent selection.
     */
    private fun latest() = runBlocking { withTimeout(5_000) { TopicSelectorEventBus.topicSelectorUpdateEvents().first() } }

    @Test
    fun aTopicChangeReachesTheLiveScreenThatOpensAfterIt() {
        compose.waitUntilAtLeastOneExists(hasText("Top Stories"), 10_000)
        compose.onNode(hasText("Topics") and hasClickAction()).performClick()
        compose.waitUntilAtLeastOneExists(hasText("News"), 10_000)
        // With News and Sport selected, tapping News deselects it, so the selection becomes
        // ["Sport"].
        compose.onNode(hasText("News") and hasClickAction()).performClick()
        // A subscriber that starts now still gets the change.
        compose.waitUntil(5_000) { latest().selectedSections == listOf("Sport") }
        // So does the live screen opened afterwards: only Sport's subsections.
        compose.onNode(hasText("Live") and hasClickAction()).performClick()
        compose.waitUntilAtLeastOneExists(hasText("Football"), 10_000)
        // The News subsections are gone, so no node shows Top Stories.
        assertEquals(0, compose.onAllNodes(hasText("Top Stories")).fetchSemanticsNodes().size)
        // The page under the tabs shows Football's cards
        compose.waitUntilAtLeastOneExists(hasText("United win the derby"), 10_000)

        // Every topic again, for the tests that follow in this process.
        TopicSelectorEventBus.sendTopicSelectorUpdateEvent(TopicSelectorUpdateEvent(listOf("News", "Sport")))
        // The wait ends once the bus reports both sections again, for example ["News", "Sport"],
        // which has size 2.
        compose.waitUntil(5_000) { latest().selectedSections.size == 2 }
    }
}
