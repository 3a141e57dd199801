package com.sollario.livesdk.ui.audio

import android.os.Looper
import android.speech.tts.TextToSpeech
import java.time.Duration
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.app.parentapp.AppHostRule
import com.app.parentapp.MainActivity
import com.sollario.livesdk.SollaRioSdk
import com.sollario.livesdk.data.model.ExtendedTtsData
import com.sollario.livesdk.enums.AudioBannerStates
import com.sollario.livesdk.media.SDKAudioHelper
import com.sollario.livesdk.media.SDKAudioHelperImpl
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowTextToSpeech

/** A podcast from the podcast screen plays through the playback service and advances at its end. */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1000dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PodcastPlaybackTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(AppHostRule()).around(compose)

    /** Runs the main looper (the controller's callbacks, the banner's ticks) until [done]. */
    private fun waitFor(done: () -> Boolean) = compose.waitUntil(20_000) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        done()
    }

    @Test
    fun podcastsPlayThroughTheServiceOneAfterAnother() {
        val helper: SDKAudioHelper = SollaRioSdk.sollaRioSdkContainer.audioHelper
        val sheets = SollaRioSdk.sollaRioSdkContainer.audioSheetsViewModel
        compose.waitUntilAtLeastOneExists(hasText("Podcasts"), 30_000)
        compose.onAllNodesWithText("Podcasts").onFirst().performClick()
        compose.waitUntilAtLeastOneExists(hasText("Morning briefing"), 30_000)
        compose.onNodeWithText("Morning briefing").performClick()
        // The service's player plays it (the helper's controller reports the session's state)
        waitFor { helper.audioController?.isPlaying == true }
        // The banner shows its title under the screen's list
        compose.onAllNodesWithText("Morning briefing").assertCountEquals(2)
        assertEquals(AudioBannerStates.AudioBannerPlaying, sheets.audioBannerState.value)
        // A pause asked of the player itself (as from the notification) is kept until the app plays again
        compose.runOnIdle { (helper as SDKAudioHelperImpl).mediaController!!.controller.pause() }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        compose.runOnIdle { assertEquals(listOf(false, false), listOf(helper.audioController?.isPlaying, helper.isAudioPlaying().value)) }
        compose.runOnIdle { helper.play() }
        waitFor { helper.audioController?.isPlaying == true }

        // The second while the first plays: the overlay, then "add to queue"
        compose.onAllNodesWithText("The sports hour").onFirst().performClick()
        compose.onNodeWithText("Add to queue").performClick()
        // then an article, its speech engine up
        val article = ExtendedTtsData("x", "Article", null, listOf("x1", "x2"), null)
        compose.runOnIdle { SollaRioSdk.audioButtonPressed(article) }
        compose.onNodeWithText("Add to queue").performClick()
        compose.waitForIdle()
        assertEquals(listOf("Morning briefing", "The sports hour", "Article"), helper.queue.map { it.title })
        val tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        compose.runOnIdle { tts.onInitListener.onInit(TextToSpeech.SUCCESS) }

        // The first ends: the second plays and the banner shows it; at the end of the last it closes
        waitFor { helper.currentItem?.title == "The sports hour" }
        compose.onAllNodesWithText("The sports hour").assertCountEquals(2)
        compose.onAllNodesWithText("Morning briefing").assertCountEquals(1)
        waitFor { sheets.audioBannerState.value == AudioBannerStates.Disabled }
        compose.onAllNodesWithText("The sports hour").assertCountEquals(1)
        // the article after the podcasts is read once, each paragraph once
        assertEquals(article.paragraphs, tts.spokenTextList)
        assertEquals(null, helper.currentItem)
        assertEquals(0, helper.itemCount)
    }
}
