/*
 * Checks, under Robolectric, that the TTS player and panel factories fall back to the SDK's own
 * TTSPlayer and PSTextToSpeechView when a custom factory returns null or throws. It also checks
 * that the integration policy defaults to stopping and releasing and returns a custom policy
 * exactly as set, and that the default panel builds its paragraph label from
 * PSLanguageTranslations. The factories, policy and translations are process-wide settings, so
 * each test sets them and end() clears them afterwards.
 */
package com.sollario.reader_sdk.component.text_to_speech

import android.app.Application
import android.widget.SeekBar
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.sollario.reader_sdk.R
import com.sollario.reader_sdk.util.PSLanguageTranslations
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The TTS factories' fallbacks and the default panel's paragraph label. */
@RunWith(RobolectricTestRunner::class)
class TtsFactoriesTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    /**
     * Runs after every test, because a custom factory, policy or translation left set would change
     * what the next test in the same process gets.
     */
    @After
    fun end() {
        TTSPlayerFactory.setCustomFactory(null)
        TTSPlayerFactory.setIntegrationPolicy(null)
        TTSViewFactory.setCustomProviderFactory(null)
        PSLanguageTranslations.setInstance(null)
    }

    @Test
    fun factoriesFallBackToTheDefaults() {
        val custom = TTSPlayer(app)
        TTSPlayerFactory.setCustomFactory { custom }
        assertSame(custom, TTSPlayerFactory.getInstance().createTTSPlayer(app))
        TTSPlayerFactory.setCustomFactory { null }
        // The exact class is compared, so the fallback must be the plain TTSPlayer and not a
        // subclass.
        assertEquals(TTSPlayer::class.java, TTSPlayerFactory.getInstance().createTTSPlayer(app).javaClass)
        // error() throws IllegalStateException, which the factory has to absorb instead of passing
        // on to the caller.
        TTSPlayerFactory.setCustomFactory { error("no player") }
        assertEquals(TTSPlayer::class.java, TTSPlayerFactory.getInstance().createTTSPlayer(app).javaClass)
        // the policy: the defaults stop and release; a custom one is used as it is
        val defaults = TTSPlayerFactory.getIntegrationPolicy()
        assertTrue(defaults.stopOnReaderPause() && defaults.stopOnReaderDestroy() && defaults.releaseAudioFocusOnDestroy())
        val policy = object : TTSPlayerFactory.IntegrationPolicy {
            override fun stopOnReaderPause() = false
            override fun stopOnReaderDestroy() = false
            override fun releaseAudioFocusOnDestroy() = false
            override fun onReaderPauseHook(player: TTSPlayer?, callback: ITTSCallback?) {}
        }
        TTSPlayerFactory.setIntegrationPolicy(policy)
        assertSame(policy, TTSPlayerFactory.getIntegrationPolicy())
        // the panel: null or a throw gives the SDK's PSTextToSpeechView
        TTSViewFactory.setCustomProviderFactory { _, _ -> null }
        assertTrue(TTSViewFactory.getInstance().createTTSViewProvider(app, null).view is PSTextToSpeechView)
        TTSViewFactory.setCustomProviderFactory { _, _ -> error("no panel") }
        assertTrue(TTSViewFactory.getInstance().createTTSViewProvider(app, null).view is PSTextToSpeechView)
    }

    @Test
    fun paragraphLabelWithTranslations() {
        PSLanguageTranslations.setInstance(PSLanguageTranslations.fromMap(mapOf("paragraphs" to "Absatz", "of" to "von")))
        val view = PSTextToSpeechView(app)
        view.showTTS(4, 1)
        // After showTTS(4, 1), progress 2 yields "3/4", so the label shows the zero-based progress
        // plus one over the total. The text joins the numbers with a slash, while the content
        // description uses the translated "of".
        view.requireViewById<SeekBar>(R.id.seekBar).progress = 2
        val count = view.requireViewById<TextView>(R.id.tvCount)
        assertEquals("Absatz 3/4", count.text.toString())
        assertEquals("Absatz 3 von 4", count.contentDescription.toString())
    }
}
