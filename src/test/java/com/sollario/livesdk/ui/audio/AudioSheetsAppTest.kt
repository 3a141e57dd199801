package com.sollario.livesdk.ui.audio

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import com.app.parentapp.AppHostRule
import com.app.parentapp.MainActivity
import com.sollario.livesdk.SollaRioSdk
import com.sollario.livesdk.data.model.ExtendedTtsData
import com.sollario.livesdk.enums.AudioBannerStates
import com.sollario.livesdk.media.SDKAudioHelper
import android.speech.tts.TextToSpeech
import com.sollario.reader_sdk.component.text_to_speech.TTSData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.annotation.GraphicsMode

/** The audio sheets as the live screen's audio buttons drive them from the app's start. */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1000dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AudioSheetsAppTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(AppHostRule()).around(compose)

    private val second = "Rail strike called off after late talks"
    private val third = "Schools to open an hour later in winter"

    /** The live card's audio button (under its picture, below the fold, so its click action is used). */
    private fun listen() {
        compose.waitUntilAtLeastOneExists(hasText("Top Stories"), 30_000)
        compose.waitUntilAtLeastOneExists(hasContentDescription("Listen"), 30_000)
        compose.onAllNodesWithContentDescription("Listen").onFirst().performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
    }

    /** Another article's audio button, through the same join the cards use. */
    private fun press(title: String) {
        compose.runOnIdle { SollaRioSdk.audioButtonPressed(ExtendedTtsData(title, title, null, listOf(title), null)) }
        compose.waitForIdle()
    }

    @Test
    fun bannerOverlayQueueDetailsAndSwipeAway() {
        val helper: SDKAudioHelper = SollaRioSdk.sollaRioSdkContainer.audioHelper
        val sheets = SollaRioSdk.sollaRioSdkContainer.audioSheetsViewModel
        listen()
        val first = helper.currentItem!!.title
        compose.onAllNodesWithText(first).onLast().assertIsDisplayed()
        assertEquals(AudioBannerStates.AudioBannerPlaying, sheets.audioBannerState.value)

        // Another article while one plays: the overlay asks, "add to queue" puts it second
        press(second)
        compose.onNodeWithText("Add to queue").performClick()
        compose.waitForIdle()
        assertEquals(listOf(first, second), helper.queue.map { it.title })
        // "play now" starts the third at once
        press(third)
        compose.onNodeWithText("Play now").performClick()
        compose.waitForIdle()
        assertEquals(third, helper.currentItem?.title)
        assertEquals(listOf(third, first, second), helper.queue.map { it.title })

        // The banner's play/pause toggles
        compose.onNodeWithContentDescription("Pause").performClick()
        assertEquals(false, helper.isAudioPlaying().value)
        compose.onNodeWithContentDescription("Play").performClick()
        assertEquals(true, helper.isAudioPlaying().value)

        // The details: now playing, up next; remove, skip and back act on the helper's queue
        compose.onNodeWithText(third).performClick()
        compose.waitUntilAtLeastOneExists(hasText("Up next"), 5_000)
        compose.onNodeWithText("Now playing").assertExists()
        compose.onAllNodesWithText("Remove")[2].performClick()
        compose.waitForIdle()
        assertEquals(listOf(third, first), helper.queue.map { it.title })
        compose.onAllNodesWithText("Remove").onFirst().performClick()
        compose.waitForIdle()
        assertEquals(first, helper.currentItem?.title)
        assertEquals(listOf(first), helper.queue.map { it.title })
        compose.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        compose.waitForIdle()
        assertEquals(AudioBannerStates.AudioBannerPlaying, sheets.audioBannerState.value)

        // Swiping the banner away stops and empties the queue
        compose.onAllNodesWithText(first).onLast().performTouchInput { swipeLeft() }
        compose.waitForIdle()
        assertEquals(AudioBannerStates.Disabled, sheets.audioBannerState.value)
        assertEquals(0, helper.itemCount)
        assertEquals(null, helper.currentItem)
    }

    /** The articles are read paragraph by paragraph, one after another, and the banner closes at the end. */
    @Test
    fun queuedArticlesAreReadToTheEnd() {
        val helper: SDKAudioHelper = SollaRioSdk.sollaRioSdkContainer.audioHelper
        val sheets = SollaRioSdk.sollaRioSdkContainer.audioSheetsViewModel
        listen()
        val first = helper.currentItem as TTSData
        press(second)
        compose.onNodeWithText("Add to queue").performClick()
        // The system's part: the speech engine comes up, and reading starts
        val tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        compose.runOnIdle { tts.onInitListener.onInit(TextToSpeech.SUCCESS) }
        // The banner's once-a-second ticks reach the main looper, which waitUntil alone does not run
        compose.waitUntil(10_000) { compose.waitForIdle(); sheets.audioBannerState.value == AudioBannerStates.Disabled }
        assertEquals(first.paragraphs + second, tts.spokenTextList)
        assertEquals(null, helper.currentItem)
        // Nothing plays after the end: the player's own pause (the reader's) goes through
        assertEquals(false, helper.isAudioPlaying().value)
        val player = helper.getDefaultTTSPlayer()
        compose.runOnIdle { player.play(first); player.pause() }
        assertFalse(player.isPlaying)
    }
}
