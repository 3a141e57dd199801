/*
 * Callback for a subsection tab press within the current section. It clamps the tapped index to
 * the given subsection list and clears the video web view pool. It labels the move "Navigation"
 * for analytics and launches navigateToSubsection. Unlike the section handler, it does not store
 * the subsection index itself; navigateToSubsection does that only after the scroll succeeds.
 */
package com.sollario.livesdk.screens.livescreen

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.sollario.livesdk.appconfig.DataItem
import com.sollario.livesdk.screens.play.VideoWebViewPool
import com.sollario.livesdk.viewmodels.LiveScreenViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Handles a subsection tab click by scrolling the pager to the chosen subsection.
internal class SubSectionTabClick(
    private val subsections: List<DataItem>,
    private val coroutineScope: CoroutineScope,
    private val navTypeForAnalytics: MutableState<String>,
    private val viewModel: LiveScreenViewModel,
    private val pagerState: PagerState,
    private val sectionIndex: MutableIntState,
    private val subSectionIndex: MutableIntState,
) : Function1<Int, Unit> {
    @OptIn(ExperimentalFoundationApi::class)
    override fun invoke(index: Int) {
        val maxSubSectionIndex = subsections.size - 1
        // Example: with 4 subsections the maximum is 3, so index 4 becomes 0. An empty list gives
        // -1, so every index becomes 0.
        val validSubSectionIndex = if (index < 0 || index > maxSubSectionIndex) 0 else index
        VideoWebViewPool.clearPool()
        setNavTypeForAnalytics(navTypeForAnalytics,"Navigation")
        coroutineScope.launch {
            // The section index is taken from shared state inside navigateToSubsection, not from
            // this list.
            navigateToSubsection(viewModel, validSubSectionIndex, pagerState, sectionIndex, subSectionIndex)
        }
    }
}
