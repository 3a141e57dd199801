/*
 * Moves the pager to a subsection of the currently selected section and records the subsection
 * index once the pager is there. The page number comes from the view model using the stored
 * section index. If that fails, it tries the section's subsection 0. If the fallback also throws,
 * it only logs, and the subsection index keeps its previous value.
 */
package com.sollario.livesdk.screens.livescreen

import android.util.Log
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableIntState
import com.sollario.livesdk.viewmodels.LiveScreenViewModel

// Scrolls the pager to the chosen subsection; on failure falls back to the section's first subsection.
@OptIn(ExperimentalFoundationApi::class)
internal suspend fun navigateToSubsection(
    viewModel: LiveScreenViewModel,
    validSubSectionIndex: Int,
    pagerState: PagerState,
    sectionIndex: MutableIntState,
    subSectionIndex: MutableIntState,
) {
    try {
        // The section index is read from shared state rather than passed in, so it must already
        // hold the intended section.
        val pageNumber = viewModel.calculatePageNumberForSubSectionTab(getSectionIndex(sectionIndex), validSubSectionIndex)
        pagerState.scrollToPage(pageNumber)
        // Set only after the scroll returns, so a failed scroll never leaves the index pointing at
        // a page the pager did not reach.
        setSubSectionIndex(subSectionIndex,validSubSectionIndex)
    } catch (e: Exception) {
        Log.e("LiveScreen", "Error navigating to subsection $validSubSectionIndex", e)
        try {
            // Fallback target is subsection 0 of the same section, not page 0 of the whole pager.
            val fallbackPage = viewModel.calculatePageNumberForSubSectionTab(getSectionIndex(sectionIndex), 0)
            pagerState.scrollToPage(fallbackPage)
            setSubSectionIndex(subSectionIndex,0)
        } catch (ex: Exception) {
            Log.e("LiveScreen", "Error with fallback navigation", ex)
        }
    }
}
