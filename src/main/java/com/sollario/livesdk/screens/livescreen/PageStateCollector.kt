/*
 * Keeps the screen's section and subsection indices, held in shared Compose state, and the view
 * model's feed state in step with each page index emitted by a pager flow. For a page that maps to
 * a navigation item, it sets the view model's feed guid and section name, and refreshes the
 * article list. It then records the last page, tracks the view and clamps both indices into range.
 * Any exception is logged, and if sections exist both indices fall back to 0.
 */
package com.sollario.livesdk.screens.livescreen

import android.util.Log

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State

import com.sollario.livesdk.appconfig.DataItem
import com.sollario.livesdk.appconfig.SectionsItem
import com.sollario.livesdk.viewmodels.LiveScreenViewModel

import kotlinx.coroutines.flow.FlowCollector

internal class PageStateCollector(
    private val viewModel: LiveScreenViewModel,
    private val activeSections: State<List<SectionsItem>?>,
    private val sectionIndex: MutableIntState,
    private val listOfSubsections: State<List<DataItem>?>,
    private val subSectionIndex: MutableIntState,
    private val previousSectionIndex: MutableIntState,
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        try {
            val section = viewModel.getSectionAndSubSectionForPageIndex(value)
            val (selectedNavigationItem, sectionName) = section
            if (selectedNavigationItem != null) {
                val selected = viewModel.getSelectedItem(sectionName)
                // With no sections, maxIndex is 0, so only 0 passes; for example, 5 sections and a
                // selected value of 7 give 0.
                val maxIndex = (activeSections.value?.size ?: 1) - 1
                sectionIndex.intValue = if (selected in 0..maxIndex) selected else 0
                viewModel.setCurrentFeedGuid(selectedNavigationItem.feedguid)
                viewModel.setCurrentSectionName(sectionName)
                viewModel.updateArticleList()
                viewModel.setLastPageIndex(value)
                viewModel.trackSectionView(section)
                sectionName?.let {
                    val selectedPagerLocation = viewModel.getSelectedPagerLocation(
                        sectionName,
                        selectedNavigationItem.name ?: "",
                    )
                    val subsectionMaxIndex = (listOfSubsections.value?.size ?: 1) - 1
                    subSectionIndex.intValue =
                        if (selectedPagerLocation in 0..subsectionMaxIndex) selectedPagerLocation else 0
                }
                // Core section tracking fires only when the section index differs from the last
                // one recorded, so further pages under the same section index don't retrack it.
                if (sectionIndex.intValue != previousSectionIndex.intValue) {
                    previousSectionIndex.intValue = sectionIndex.intValue
                    viewModel.trackCoreSectionUpdated(section)
                }
            }
        } catch (e: Exception) {
            Log.e("LiveScreen", "Error updating page state for page $value", e)
            if (!activeSections.value.isNullOrEmpty()) {
                sectionIndex.intValue = 0
                subSectionIndex.intValue = 0
            }
        }
    }
}
