package com.sollario.livesdk.media

import android.app.Application
import android.speech.tts.TextToSpeech
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.contract.ActivityResultContract
import androidx.core.app.ActivityOptionsCompat
import androidx.test.core.app.ApplicationProvider
import brinelor.LiveAppReaderManager
import com.app.parentapp.AppHostRule
import com.app.parentapp.logins.LoginActivityContract
import com.sollario.livesdk.SollaRioSdk
import com.sollario.livesdk.data.model.ExtendedTtsData
import com.sollario.livesdk.enums.AudioBannerStates
import com.sollario.livesdk.tts.AudioSheetsCreateTtsPlayer
import com.sollario.livesdk.tts.AudioSheetsRegisterPolicy
import com.sollario.reader_sdk.component.text_to_speech.TTSPlayer
import com.sollario.reader_sdk.component.text_to_speech.TTSPlayerFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

/** The rules the audio jobs rest on: the sheets' state table, the queue, the TTS player's refusals, the policy. */
@RunWith(RobolectricTestRunner::class)
class AudioRulesTest {
    @get:Rule
    val host = AppHostRule()

    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val a = ExtendedTtsData("a", "A", null, listOf("a1", "a2"), null)
    private val b = ExtendedTtsData("b", "B", null, listOf("b1"), null)
    private val c = ExtendedTtsData("c", "C", null, listOf("c1"), null)

    @Before
    fun startSdk() {
        // What MainActivity does at start (the login launcher is never used here)
        val registry = object : ActivityResultRegistry() {
            override fun <I, O> onLaunch(code: Int, contract: ActivityResultContract<I, O>, input: I, options: ActivityOptionsCompat?) {}
        }
        LiveAppReaderManager(app, null, registry.register("login", LoginActivityContract()) {})
        SollaRioSdk.start(app)
        SollaRioSdk.sollaRioSdkContainer.audioHelper.reset()
        SollaRioSdk.sollaRioSdkContainer.audioSheetsViewModel.reset()
    }

    private val helper get() = SollaRioSdk.sollaRioSdkContainer.audioHelper
    private val sheets get() = SollaRioSdk.sollaRioSdkContainer.audioSheetsViewModel
    private fun titles() = helper.getQueue().map { it.title }

    @Test
    fun sheetsStateTable() {
        sheets.setColdStarts(true)
        SollaRioSdk.audioButtonPressed(a)
        assertEquals(AudioBannerStates.Disabled, sheets.audioBannerState.value)
        SollaRioSdk.audioButtonPressed(a)
        assertEquals(AudioBannerStates.AudioBannerPlaying, sheets.audioBannerState.value)
        assertEquals("a", helper.getCurrentItem()?.id)
        // The same item again keeps playing; another asks through the overlay and changes nothing yet
        SollaRioSdk.audioButtonPressed(a)
        assertEquals(AudioBannerStates.AudioBannerPlaying, sheets.audioBannerState.value)
        SollaRioSdk.audioButtonPressed(b)
        assertEquals(AudioBannerStates.AudioBannerOverLay, sheets.audioBannerState.value)
        assertEquals(listOf("A"), titles())
        sheets.addToQueue()
        assertEquals(listOf("A", "B"), titles())
        SollaRioSdk.audioButtonPressed(c)
        sheets.playNow()
        assertEquals(AudioBannerStates.AudioBannerPlaying, sheets.audioBannerState.value)
        assertEquals(listOf("C", "A", "B"), titles())
        // Hidden while others are queued: a press asks again
        sheets.hideTTS()
        SollaRioSdk.audioButtonPressed(a)
        assertEquals(AudioBannerStates.AudioBannerOverLay, sheets.audioBannerState.value)
        sheets.goToQueue()
        assertEquals(AudioBannerStates.AudioBannerDetails, sheets.audioBannerState.value)
        sheets.reset()
        assertNull(sheets.lastAudioItem)
        assertEquals(AudioBannerStates.Disabled, sheets.audioBannerState.value)
    }

    @Test
    fun queueMovesDuplicatesSkipAndEnd() {
        helper.audioPressed(a, true)
        helper.audioPressed(b, false)
        helper.audioPressed(c, false)
        // A duplicate moves instead of doubling; the playing item cannot be queued again
        helper.addItemToQueue(1, c)
        helper.addItemToQueue(2, a)
        assertEquals(listOf("A", "C", "B"), titles())
        helper.skip(1)
        assertEquals("c", helper.getCurrentItem()?.id)
        assertEquals(listOf("C", "B"), titles())
        // The reader's end of an article starts the next; the last one's end marks completion
        helper.onPageReadComplete(true)
        assertEquals("b", helper.getCurrentItem()?.id)
        assertFalse(helper.onAudioCompletion().value!!)
        helper.onPageReadComplete(true)
        assertNull(helper.getCurrentItem())
        assertTrue(helper.onAudioCompletion().value!!)
        assertEquals(0, helper.itemCount)
        // A reset empties a queue whose items were added without playing
        helper.audioPressed(a, false)
        helper.reset()
        assertEquals(0, helper.itemCount)
    }

    @Test
    fun ttsPlayerRefusesToStopOrPauseWhileAppAudioPlays() {
        val player = helper.getDefaultTTSPlayer()
        assertTrue(player is AudioSheetsCreateTtsPlayer)
        helper.audioPressed(a, true)
        assertTrue(player.isPlaying())
        player.pause()
        player.stopTTS("a", false)
        assertTrue(player.isPlaying())
        // A kill stops; the helper's own pause goes through
        player.stopTTS("a", true)
        assertFalse(player.isPlaying())
        helper.play()
        helper.pause()
        assertFalse(player.isPlaying())
        assertEquals(false, helper.isAudioPlaying().value)
    }

    @Test
    fun policyAndTheReaderLettingGoOfThePlayer() {
        val policy = TTSPlayerFactory.getIntegrationPolicy()
        assertTrue(policy is AudioSheetsRegisterPolicy)
        assertFalse(policy.stopOnReaderPause() || policy.stopOnReaderDestroy() || policy.releaseAudioFocusOnDestroy())
        // A reader takes the player, then lets go (null) as the default policy's destroy does:
        // the app's helper still follows the reading to its end
        val player = helper.getDefaultTTSPlayer()
        val reads = mutableListOf<Int>()
        player.setTtsPlayerCallback(object : TTSPlayer.TTSPlayerCallback {
            override fun onParagraphChange(id: String, paragraphIndex: Int) { reads += paragraphIndex }
            override fun onPageReadComplete(isCompleted: Boolean) {}
        })
        player.setTtsPlayerCallback(null)
        helper.audioPressed(a, true)
        val tts = ReflectionHelpers.getField<TextToSpeech>(player, "textToSpeech")
        shadowOf(tts).onInitListener.onInit(TextToSpeech.SUCCESS)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(reads.isEmpty())
        assertTrue(helper.onAudioCompletion().value!!)
    }
}
