/*
 * Callback for a section tab press. It clamps the tapped index to the active sections, then stores
 * the section and resets the subsection to 0. It clears the video web view pool and labels the
 * move "Navigation" for analytics. Finally it launches navigateToSection in the given scope. The
 * state updates happen at once, while the pager scroll runs later in the coroutine.
 */
package com.sollario.livesdk.screens.livescreen

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.sollario.livesdk.appconfig.SectionsItem
import com.sollario.livesdk.screens.play.VideoWebViewPool
import com.sollario.livesdk.viewmodels.LiveScreenViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Handles a section tab click: selects the section, resets the subsection and scrolls the pager to it.
@OptIn(ExperimentalFoundationApi::class)
internal class SectionTabClick(
    private val coroutineScope: CoroutineScope,
    private val activeSections: State<List<SectionsItem>?>,
    private val sectionIndex: MutableIntState,
    private val subSectionIndex: MutableIntState,
    private val navTypeForAnalytics: MutableState<String>,
    private val viewModel: LiveScreenViewModel,
    private val pagerState: PagerState,
    private val pageCount: State<Int>,
) : Function1<Int, Unit> {
    override fun invoke(index: Int) {
        // A null list counts as one section, giving a maximum of 0. An empty list gives -1, so
        // every index falls back to 0.
        val maxSectionIndex = (getActiveSections(activeSections)?.size ?: 1) - 1
        // Example: with 3 sections the maximum is 2, so a tap reported as 5 or -1 selects section
        // 0.
        val validSectionIndex = if (index < 0 || index > maxSectionIndex) 0 else index
        setSectionIndex(sectionIndex, validSectionIndex)
        // The subsection resets to 0 because the new section's subsection list starts over.
        setSubSectionIndex(subSectionIndex, 0)
        VideoWebViewPool.clearPool()
        // trackSubsectionEvent later reads this label, unless it replaces it with "Launch" on the
        // first event.
        setNavTypeForAnalytics(navTypeForAnalytics,"Navigation")
        // navigateToSection is suspending, so it runs here instead of blocking the click handler.
        coroutineScope.launch {
            navigateToSection(viewModel, validSectionIndex, pagerState, pageCount, sectionIndex, subSectionIndex)
        }
    }
}
