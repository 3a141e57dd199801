/*
 * Turns a section or subsection name into a flat pager page number and scrolls there. It acts only
 * when sections are loaded, neither explicit index was supplied, and at least one name is
 * non-empty.
 */
package com.sollario.livesdk.screens.livescreen

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.State

import com.sollario.livesdk.appconfig.SectionsItem
import com.sollario.livesdk.viewmodels.LiveScreenViewModel

@Suppress("UnsafeCallOnNullableType", "Deprecation")
internal suspend fun scrollToSelectedPage(
    optionalSectionIndex: Int?,
    optionalSubsectionIndex: Int?,
    sectionName: String?,
    subSectionName: String?,
    viewModel: LiveScreenViewModel,
    pagerState: PagerState,
    activeSections: State<List<SectionsItem>?>,
) {
    if (activeSections.value.isNullOrEmpty() || optionalSectionIndex != null || optionalSubsectionIndex != null) return
    if ((sectionName?.length ?: 0) > 0 || (subSectionName?.length ?: 0) > 0) {
        val indexes = viewModel.findSectionOrSubsectionIndex(
            sectionName,
            subSectionName,
        )
        var pagerPageNumberToShow: Int
        // A result of (0, 0) leaves the pager where it is.
        if (indexes.first > 0 || indexes.second > 0) {
            pagerPageNumberToShow = 0
            // The page is the sum of the subsection counts of all earlier sections plus the
            // subsection offset; for example, sections with 3 and 2 subsections and indexes (2, 1)
            // give 3 + 2 + 1 = 6. A missing section counts as 0.
            for (i in 0 until indexes.first) {
                val subSectionItemCount = activeSections.value?.getOrNull(i)?.subSections?.size ?: 0
                pagerPageNumberToShow += subSectionItemCount
            }
            pagerPageNumberToShow += indexes.second
            pagerState.scrollToPage(pagerPageNumberToShow)
        }
    }
}
