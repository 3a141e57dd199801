/*
 * Launches MainActivity under Robolectric with native graphics. It waits in turn for the Editions
 * tab, the Live tab, the Top Stories section and then the first card's headline, and only then
 * writes a PNG of the whole root. The last wait allows 30 seconds, three times the others.
 */
package com.app.parentapp

import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The app's start, as the README's start command runs it: it also saves what the first screen shows. */
@OptIn(ExperimentalTestApi::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(AppHostRule()).around(compose)

    @Test
    fun startShowsTheConfigTabsAndTheLiveScreen() {
        compose.waitUntilAtLeastOneExists(hasText("Editions"), 10_000)
        compose.onNodeWithText("Live").assertIsDisplayed()
        compose.waitUntilAtLeastOneExists(hasText("Top Stories"), 10_000)
        // The screen saved shows the first card, not the placeholders
        compose.waitUntilAtLeastOneExists(hasText("City council approves new river bridge"), 30_000)
        // The path is relative to the run's working directory. use closes the stream even if the
        // capture or the compression throws.
        File("target/start-screenshot.png").outputStream().use {
            compose.onRoot().captureToImage().asAndroidBitmap().compress(Bitmap.CompressFormat.PNG, 100, it)
        }
    }
}
