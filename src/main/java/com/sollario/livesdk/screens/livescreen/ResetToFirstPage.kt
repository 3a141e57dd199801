/*
 * Scrolls the pager to page 0, then zeroes both indices once the scroll has finished suspending.
 */
package com.sollario.livesdk.screens.livescreen

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableIntState

internal suspend fun resetToFirstPage(
    pagerState: PagerState,
    sectionIndex: MutableIntState,
    subSectionIndex: MutableIntState,
) {
    pagerState.scrollToPage(0)
    sectionIndex.intValue = 0
    subSectionIndex.intValue = 0
}
