package com.app.parentapp

import android.app.Activity
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.SeekBar
import android.widget.TextView
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.core.view.children
import androidx.viewpager.widget.ViewPager
import brinelor.LiveAppSecurityManager
import com.app.parentapp.logins.LoginActivityContract
import com.google.firebase.analytics.FirebaseAnalytics
import com.sollario.livesdk.SollaRioSdk
import com.sollario.reader_sdk.R
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.action.Action.ActionName.*
import com.sollario.reader_sdk.component.text_to_speech.PSTextToSpeechView
import com.sollario.reader_sdk.component.text_to_speech.TTSViewFactory
import com.sollario.timessdk.sdk.manager.SdkConfigManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** The reader SDK as the app joins it: from the start, the editions tab opens an edition in the popup reader. */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class PopupReaderTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(AppHostRule()).around(compose)

    private val reader get() = ReaderManagerInstance.getInstance()
    private val seen = mutableListOf<Action>()

    /** Taps the first edition in the editions tab and starts the popup reader on the intent it sent. */
    private fun openEdition(): ActivityController<PopupReaderActivity> {
        compose.waitUntilAtLeastOneExists(hasText("Editions"), 10_000)
        compose.onAllNodesWithText("Editions").onFirst().performClick()
        compose.waitUntilAtLeastOneExists(hasText("16 December 2026"), 10_000)
        compose.onNodeWithText("16 December 2026").performClick()
        compose.waitUntil(10_000) { shadowOf(compose.activity).peekNextStartedActivity() != null }
        reader.actionManager.addListener { seen.add(it); false }
        val controller = Robolectric.buildActivity(PopupReaderActivity::class.java, shadowOf(compose.activity).nextStartedActivity).setup()
        ShadowLooper.idleMainLooper()
        return controller
    }

    private fun Activity.tap(title: String) {
        requireViewById<LinearLayout>(R.id.navigationBar).children.first { (it as TextView).text == title }.performClick()
        ShadowLooper.idleMainLooper()
    }

    /** A tap in the reader's window on the button of the app's audio sheets [sheets]. */
    private fun Activity.tapSheets(sheets: View, description: String) {
        val at = compose.onAllNodesWithContentDescription(description).fetchSemanticsNodes()
            .single { (it.root as ViewRootForTest).view.parent == sheets }.boundsInWindow.center
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { window.decorView.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, at.x, at.y, 0)) }
        ShadowLooper.idleMainLooper()
    }

    private fun <T : View> View.all(type: Class<T>): List<T> =
        listOfNotNull(type.takeIf { it.isInstance(this) }?.cast(this)) +
            ((this as? ViewGroup)?.children?.flatMap { it.all(type) }?.toList() ?: emptyList())

    private fun seenNames() = seen.map { it.name }

    @Test
    fun readerUsesTheAppsManagers() {
        val activity = openEdition().get()
        // config: the nav bar is the app config manager's article menu
        assertTrue(reader.configManager is SdkConfigManager)
        assertEquals(listOf("Close", "Pages", "Saved", "Aa", "Listen", "Share"),
            activity.requireViewById<LinearLayout>(R.id.navigationBar).children.map { (it as TextView).text }.toList())
        // embedding: the first popup is in the app's template
        assertTrue(activity.window.decorView.all(WebView::class.java).any {
            shadowOf(it).lastLoadDataWithBaseURL?.data?.contains("<h1>City council approves new river bridge</h1>") == true
        })
        // tracking: a page change is logged as the page's screen view
        activity.requireViewById<ViewPager>(R.id.readerViewPager).currentItem = 1
        ShadowLooper.idleMainLooper()
        assertTrue(FirebaseAnalytics.getInstance(activity).loggedEvents.any { it.params?.getString("page_id") == "2026-12-16-p2" })
        // sharing: the app's share sheet with the popup's link
        activity.tap("Share")
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertTrue(chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("articles/n2.html"))
        // security: the app's, with the loaded config; a login goes to MainActivity's sign-in, nobody signed in yet
        val security = reader.securityManager as LiveAppSecurityManager
        assertFalse(security.isLoggedIn)
        activity.handleAction(Action(LOGIN, "test"))
        val login = shadowOf(compose.activity).nextStartedActivityForResult.intent
        assertEquals(LoginActivityContract.ACTION_LOGIN, login.action)
        assertEquals("rgb(200, 16, 46)", login.getStringExtra(LoginActivityContract.EXTRA_BRAND_COLOR))
        assertFalse(security.isLoggedIn)
    }

    @Test
    fun popupReaderFromTheEditionsTab() {
        val controller = openEdition()
        val activity = controller.get()
        val pager = activity.requireViewById<ViewPager>(R.id.readerViewPager)
        assertEquals(3, pager.adapter!!.count)
        pager.currentItem = 1
        ShadowLooper.idleMainLooper()
        assertTrue(PAGE_CHANGED in seenNames())
        // the font adjuster opens; back closes it first
        activity.tap("Aa")
        val font = activity.requireViewById<View>(R.id.fontadjusterView)
        assertEquals(View.VISIBLE, font.visibility)
        activity.onBackPressed()
        assertTrue(font.visibility != View.VISIBLE && !activity.isFinishing)
        // TTS: the app's audio sheets show and the page's article plays
        activity.tap("Listen")
        val sheets = activity.window.decorView.all(ComposeView::class.java).single()
        assertEquals(View.VISIBLE, sheets.visibility)
        val player = SollaRioSdk.sollaRioSdkContainer.audioHelper.getDefaultTTSPlayer()
        assertEquals("n2", player.currentId)
        assertTrue(player.isPlaying)
        // their banner lies inside the reader's window: its pause and play work there
        activity.tapSheets(sheets, "Pause")
        assertFalse(player.isPlaying)
        activity.tapSheets(sheets, "Play")
        assertTrue(player.isPlaying)
        // save then remove the audio
        seen.clear()
        activity.toggleAudioClick()
        assertEquals("Audio saved", ShadowToast.getTextOfLatestToast())
        activity.toggleAudioClick()
        assertEquals("Audio removed", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf(TTS_SAVED, TTS_REMOVED), seenNames().filter { it == TTS_SAVED || it == TTS_REMOVED })
        // saved popups lists the saved one; choosing it returns to its page
        activity.toggleAudioClick()
        pager.currentItem = 0
        activity.tap("Saved")
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(SavedPopupsActivity::class.java.name, started.intent.component!!.className)
        val saved = Robolectric.buildActivity(SavedPopupsActivity::class.java, started.intent).setup().get()
        val list = saved.window.decorView.all(ListView::class.java).single()
        assertEquals(1, list.count)
        list.performItemClick(null, 0, 0)
        shadowOf(activity).receiveResult(started.intent, shadowOf(saved).resultCode, shadowOf(saved).resultIntent)
        assertEquals(1, pager.currentItem)
        // under the app's policy the article goes on playing through pause and destroy; close finishes
        // (a first close may only take the app's audio sheets down to their banner)
        controller.pause()
        assertTrue(player.isPlaying)
        activity.tap("Close")
        activity.tap("Close")
        assertTrue(activity.isFinishing)
        controller.stop().destroy()
        assertTrue(player.isPlaying)
    }

    @Test
    fun defaultTtsPanelWithoutACustomProvider() {
        // a test's own setting: no custom provider (the next start registers the app's again)
        TTSViewFactory.setCustomProviderFactory(null)
        val activity = openEdition().get()
        activity.tap("Listen")
        val panel = activity.window.decorView.all(PSTextToSpeechView::class.java).single()
        assertEquals(View.VISIBLE, panel.visibility)
        // the config's translations: "Paragraph n/m" over the title and three paragraphs
        assertEquals("Paragraph 1/4", panel.requireViewById<TextView>(R.id.tvCount).text.toString())
        assertEquals("Listen", panel.requireViewById<TextView>(R.id.tvTitle).text.toString())
        seen.clear()
        panel.requireViewById<View>(R.id.imgPause).performClick()
        panel.requireViewById<View>(R.id.imgPlay).performClick()
        assertEquals(listOf(false, true), seen.filter { it.name == TTS_TOGGLE_PLAY }.map { it.getParam(Action.ActionParam.FLAG) })
        val seekBar = panel.requireViewById<SeekBar>(R.id.seekBar)
        seekBar.progress = 2
        assertEquals("Paragraph 3/4", panel.requireViewById<TextView>(R.id.tvCount).text.toString())
        shadowOf(seekBar).onSeekBarChangeListener.onStopTrackingTouch(seekBar)
        assertEquals(2, seen.last { it.name == TTS_SEEKBAR_CHANGED }.getParam(Action.ActionParam.TTS_SEEK_VALUE))
        panel.requireViewById<View>(R.id.btnClose).performClick()
        assertTrue(panel.visibility != View.VISIBLE)
    }
}
