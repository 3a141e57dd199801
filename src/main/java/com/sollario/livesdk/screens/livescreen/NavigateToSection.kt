/*
 * Moves the live screen's pager to the page for a section tab, and recovers if that fails. The
 * view model turns the section index into a page number, and the pager scrolls to it. If anything
 * throws, the error is logged. If the pager has pages, it then goes back to page 0 and both
 * indices are reset to 0.
 */
package com.sollario.livesdk.screens.livescreen

import android.util.Log
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import com.sollario.livesdk.viewmodels.LiveScreenViewModel

// Scrolls the pager to the chosen section; on failure falls back to the first page.
@OptIn(ExperimentalFoundationApi::class)
internal suspend fun navigateToSection(
    viewModel: LiveScreenViewModel,
    validSectionIndex: Int,
    pagerState: PagerState,
    pageCount: State<Int>,
    sectionIndex: MutableIntState,
    subSectionIndex: MutableIntState,
) {
    try {
        // The caller has already stored the section and subsection indices, so on success only the
        // pager position changes here.
        val pageNumber = viewModel.calculatePageNumberForSectionTab(validSectionIndex)
        pagerState.scrollToPage(pageNumber)
    } catch (e: Exception) {
        Log.e("LiveScreen", "Error navigating to section $validSectionIndex", e)
        // With no pages there is no page 0 to land on, so the indices keep their current values
        // and nothing scrolls.
        if (getPageCount(pageCount) > 0) {
            pagerState.scrollToPage(0)
            // The indices are reset together with the scroll so the tab state matches the page
            // shown.
            setSectionIndex(sectionIndex,0)
            setSubSectionIndex(subSectionIndex,0)
        }
    }
}
