/*
 * Drives PopupReaderActivity through handleAction with a three-page edition passed by the courier
 * manager. A Panel created by the custom TTS view factory stands in for the TTS view. The test
 * sets the Panel's visibility, playing and persist answers directly, and reads the article ids it
 * was asked to show. Actions are observed through an action manager listener and errors through
 * the crash reporter, both installed in start() before any activity opens. The looper is idled
 * after every action, so posted work is finished before the asserts.
 */
package com.sollario.reader_sdk.activity.popups

import android.app.Application
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.app.parentapp.PopupReaderActivity
import com.sollario.reader_sdk.R
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.action.Action.ActionName.*
import com.sollario.reader_sdk.component.audio.IAudioItem
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.component.`object`.content.PopupContentObject
import com.sollario.reader_sdk.component.`object`.content.PopupPage
import com.sollario.reader_sdk.component.text_to_speech.ITTSCallback
import com.sollario.reader_sdk.component.text_to_speech.ITTSViewProvider
import com.sollario.reader_sdk.component.text_to_speech.TTSPlayerFactory
import com.sollario.reader_sdk.component.text_to_speech.TTSViewFactory
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/** The popup reader's rules (handleAction, the TTS toggle's table) with a TTS panel the test drives. */
@RunWith(RobolectricTestRunner::class)
class PopupContainerActivityTest {

    /** A TTS panel whose visible, playing and persist answers the test sets. */
    class Panel(context: Context) : ITTSViewProvider {
        /**
         * Set by showTTS and hideTTS, and also written by the test so it can begin a step hidden.
         */
        var visible = false
        /**
         * isAudioPlaying returns this value, which lets the toggle be tested in its playing
         * branch.
         */
        var playing = false
        var persist = false
        /**
         * Article ids handed to showTTS, one entry per show, so its size counts how many times the
         * panel was shown.
         */
        val shown = mutableListOf<String>()
        private val view = View(context)
        override fun getView() = view
        override fun showTTS(audioItem: IAudioItem) { visible = true; shown += audioItem.id }
        override fun hideTTS() { visible = false }
        override fun isTTSVisible() = visible
        override fun setTTSCallback(callback: ITTSCallback?) {}
        override fun setBookMarked(bookMarked: Boolean) {}
        override fun onParagraphProgressUpdate(id: String?, index: Int) {}
        /**
         * Back is reported as not handled, but it still hides the panel.
         */
        override fun onBackPressed() = false.also { visible = false }
        override fun isAudioPlaying() = playing
        /**
         * The same flag decides two things: whether PAGE_CHANGED keeps a visible panel, and
         * whether the toggle bypasses the player queue.
         */
        override fun shouldPersistDuringPageNavigation() = persist
        override fun resetViews() {}
        override fun onDestroy() {}
    }

    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * A getter, so each use reads whatever instance is current after start() builds a
     * ReaderManager.
     */
    private val reader get() = ReaderManagerInstance.getInstance()
    private val seen = mutableListOf<Action>()
    private val errors = mutableListOf<Throwable>()
    /**
     * Assigned by the view factory when the activity creates its TTS view, so it is only usable
     * after open().
     */
    private lateinit var panel: Panel

    @Before
    fun start() {
        // Clears any custom TTS player factory and integration policy left by other tests, so the
        // reader's default player is used.
        TTSPlayerFactory.setCustomFactory(null)
        TTSPlayerFactory.setIntegrationPolicy(null)
        TTSViewFactory.setCustomProviderFactory { context, _ -> Panel(context).also { panel = it } }
        ReaderManager(app)
        // Each action is recorded, and the listener returns false.
        reader.actionManager.addListener { seen.add(it); false }
        reader.setCrashReporter { t, _ -> errors.add(t) }
    }

    /**
     * The custom provider factory is removed so that later tests do not get a Panel.
     */
    @After
    fun end() = TTSViewFactory.setCustomProviderFactory(null)

    private fun open(): PopupReaderActivity {
        // Pages p0 to p2 carry articles a0 to a2, each with two paragraphs of HTML.
        val pages = (0..2).map { PopupPage("p$it", "http://x/t$it.png", PopupContentObject("a$it", "Title $it", "<p>One.</p><p>Two.</p>", null, "http://x/a$it")) }
        val intent = Intent(app, PopupReaderActivity::class.java)
        reader.courierManager.passObjectViaIntent(intent, PageCollection("ed", "Edition", pages), "ed")
        // setup() takes the activity through its start-up lifecycle, and idling the main looper
        // runs work posted during start-up.
        return Robolectric.buildActivity(PopupReaderActivity::class.java, intent).setup().get().also { ShadowLooper.idleMainLooper() }
    }

    /**
     * Returns handleAction's Boolean, after idling the looper so that its posted effects have
     * happened.
     */
    private fun PopupReaderActivity.act(name: Action.ActionName) = handleAction(Action(name, "test")).also { ShadowLooper.idleMainLooper() }

    @Test
    fun handleActionCases() {
        val activity = open()
        assertTrue(activity.act(OPEN_PAGEBROWSER))
        assertEquals(View.VISIBLE, activity.requireViewById<View>(R.id.pageBrowser_container).visibility)
        activity.onBackPressed()
        assertTrue(activity.requireViewById<View>(R.id.pageBrowser_container).visibility != View.VISIBLE)
        // font adjuster toggles, and says so
        val font = activity.requireViewById<View>(R.id.fontadjusterView)
        activity.act(FONT_ADJUSTER)
        assertEquals(View.VISIBLE, font.visibility)
        activity.act(FONT_ADJUSTER)
        assertTrue(font.visibility != View.VISIBLE)
        // Each toggle emits FONT_ADJUSTER_VISIBILITY_CHANGED, with the new visibility as its
        // VISIBILITY parameter.
        assertEquals(listOf(View.VISIBLE, View.GONE), seen.filter { it.name == FONT_ADJUSTER_VISIBILITY_CHANGED }.map { it.getParam(Action.ActionParam.VISIBILITY) })
        // a page change keeps a visible panel only when the provider persists
        activity.act(TOGGLE_TTS_DIALOG)
        panel.persist = true
        activity.act(PAGE_CHANGED)
        assertTrue(panel.visible)
        panel.persist = false
        activity.act(PAGE_CHANGED)
        assertFalse(panel.visible)
        // close with the panel up closes the panel; then the reader
        activity.act(TOGGLE_TTS_DIALOG)
        // CLOSE_VIEW is handled, but with the panel up it only hides the panel, leaving the
        // activity running.
        assertTrue(activity.act(CLOSE_VIEW))
        assertFalse(activity.isFinishing || panel.visible)
        // saved popups without a registered class: reported, the reader stays
        ReaderManagerInstance.getInstance().classManager.savedPopupsClass = null
        assertTrue(activity.act(OPEN_SAVED_POPUPS))
        // With no saved-popups class, the action is still reported as handled, and exactly one
        // error reaches the crash reporter.
        assertEquals(1, errors.size)
        activity.act(CLOSE_VIEW)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun ttsToggleShowsOrHides() {
        val activity = open()
        val player = reader.getTtsPlayer(activity)
        // hidden: shown, and the page's article goes to the player; the nav bar marks it
        activity.act(TOGGLE_TTS_DIALOG)
        // The toggle shows the current page's article, a0, and queues it once on the reader's
        // player.
        assertEquals(listOf("a0"), panel.shown)
        assertEquals(1, player.queue.size)
        assertEquals(View.VISIBLE, seen.last { it.name == TTS_TOGGLE_VISIBILITY }.getParam(Action.ActionParam.VISIBILITY))
        // visible and silent: hidden
        activity.act(TOGGLE_TTS_DIALOG)
        assertFalse(panel.visible)
        assertEquals(View.GONE, seen.last { it.name == TTS_TOGGLE_VISIBILITY }.getParam(Action.ActionParam.VISIBILITY))
        // visible and playing: shown again, not hidden
        activity.act(TOGGLE_TTS_DIALOG)
        panel.playing = true
        activity.act(TOGGLE_TTS_DIALOG)
        assertTrue(panel.visible)
        // The third and fourth toggles each call showTTS, so the panel shows three entries, all
        // a0.
        assertEquals(3, panel.shown.size)
        // a provider that manages the queue gets the article without the player
        panel.visible = false
        panel.playing = false
        panel.persist = true
        val before = player.queue.size
        // Hidden with persist set, the toggle shows the panel but leaves the player's queue size
        // as it was.
        activity.act(TOGGLE_TTS_DIALOG)
        assertEquals(before, player.queue.size)
        assertTrue(panel.visible)
    }
}
