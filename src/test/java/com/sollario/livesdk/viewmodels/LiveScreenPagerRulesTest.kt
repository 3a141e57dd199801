package com.sollario.livesdk.viewmodels

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import com.app.parentapp.AppHostRule
import com.app.parentapp.MainActivity
import com.sollario.livesdk.SollaRioSdk
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The pager arithmetic over the stand-in's sections: News (Top Stories, World), Sport (Football, Tennis). */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class LiveScreenPagerRulesTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(AppHostRule()).around(compose)

    @Test
    fun tabsMapToPagesAndOutOfRangeFallsBackToTheFirst() {
        // The live screen's own view model, once it shows the sections
        compose.waitUntilAtLeastOneExists(hasText("Top Stories"), 30_000)
        val viewModel = SollaRioSdk.sollaRioSdkContainer.liveScreenViewModelFactory.create()

        assertEquals(4, viewModel.totalPageCount)
        assertEquals(2, viewModel.calculatePageNumberForSectionTab(1))
        assertEquals(3, viewModel.calculatePageNumberForSubSectionTab(1, 1))
        // A section out of range is page 0; a subsection out of range its section's first page
        assertEquals(0, viewModel.calculatePageNumberForSectionTab(2))
        assertEquals(0, viewModel.calculatePageNumberForSubSectionTab(-1, 1))
        assertEquals(2, viewModel.calculatePageNumberForSubSectionTab(1, 5))

        assertEquals("Tennis" to "Sport", viewModel.getSectionAndSubSectionForPageIndex(3).let { it.first?.name to it.second })
        assertEquals(null to null, viewModel.getSectionAndSubSectionForPageIndex(4))
        assertEquals(3, viewModel.getPageIndexFromGuid("sport-tennis"))
        assertEquals(0, viewModel.getPageIndexFromGuid("unknown"))
        assertEquals(1 to 1, viewModel.findSectionOrSubsectionIndex("sport", "TENNIS"))
        assertEquals(0 to 0, viewModel.findSectionOrSubsectionIndex("Weather", ""))
    }
}
