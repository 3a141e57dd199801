package com.sollario.livesdk.screens.livescreen

import android.content.Context
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.sollario.livesdk.appconfig.DataItem
import com.sollario.livesdk.appconfig.SectionsItem
import com.sollario.livesdk.bus.TopicSelectorEventBus
import com.sollario.livesdk.viewmodels.LiveScreenViewModel

// The live screen's pager and tab state, read and written through these.

internal fun getPageCount(pageCount: State<Int>): Int = pageCount.value

internal fun getSectionIndex(sectionIndex: MutableIntState): Int = sectionIndex.intValue

internal fun setSectionIndex(sectionIndex: MutableIntState, value: Int) {
    sectionIndex.intValue = value
}

internal fun getSubSectionIndex(subSectionIndex: MutableIntState): Int = subSectionIndex.intValue

internal fun setSubSectionIndex(subSectionIndex: MutableIntState, value: Int) {
    subSectionIndex.intValue = value
}

internal fun getActiveSections(activeSections: State<List<SectionsItem>?>): List<SectionsItem>? = activeSections.value

internal fun getNavTypeForAnalytics(navTypeForAnalytics: MutableState<String>): String = navTypeForAnalytics.value

internal fun setNavTypeForAnalytics(navTypeForAnalytics: MutableState<String>, value: String) {
    navTypeForAnalytics.value = value
}

/** A new pager page: the tabs follow it and the view model takes it as the current page. */
internal suspend fun onPagerPageChanged(
    newPageIndex: Int,
    liveScreenViewModel: LiveScreenViewModel,
    sectionsList: State<List<SectionsItem>?>,
    sectionIndex: MutableIntState,
    listOfSubsections: State<List<DataItem>?>,
    subSectionIndex: MutableIntState,
    previousSectionIndex: MutableIntState,
) {
    PageStateCollector(
        liveScreenViewModel,
        sectionsList,
        sectionIndex,
        listOfSubsections,
        subSectionIndex,
        previousSectionIndex
    ).emit(newPageIndex)
}

/** Applies each topic selector update (the latest one first) to the live screen's sections. */
internal suspend fun loadArchiveSections(
    liveScreenViewModel: LiveScreenViewModel,
    context: Context,
    isTablet: Boolean,
) {
    TopicSelectorEventBus.topicSelectorUpdateEvents().collect { event ->
        liveScreenViewModel.loadArchiveSections(context, isTablet, event)
    }
}

/** Hands the view model's article selections to the screen's caller. */
internal suspend fun observeSelectedItem(
    liveScreenViewModel: LiveScreenViewModel,
    selectedItem: (String, String, String, Int, Int, Int, String, String, Boolean) -> Unit,
) {
    collectScreenEvents(liveScreenViewModel, selectedItem)
}

/** Brings a pager whose page is out of range back to the first page. */
internal suspend fun PagerState.navigateToSafePage(
    sectionIndex: MutableIntState,
    subSectionIndex: MutableIntState,
) {
    resetToFirstPage(this, sectionIndex, subSectionIndex)
}

/** Draws each live screen snackbar. */
internal fun SnackbarItemContent(
    snackbarHostState: SnackbarHostState
): @Composable (SnackbarData) -> Unit = { data ->
    LiveScreenSnackbar(snackbarHostState, data)
}
