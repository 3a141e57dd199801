/*
 * Draws the loaded live screen from state its caller owns. When no topics are chosen it shows a
 * prompt leading to the topic selector. Otherwise it shows a column with an offline banner,
 * section tabs, subsection tabs, the last refresh time and a HorizontalPager of pages. Tab taps go
 * through SectionTabClick and SubSectionTabClick, which are given the indices, the pager state and
 * navTypeForAnalytics that the effects here also read. One effect tracks each subsection change;
 * the other resets or scrolls the pager when the section list changes. pageItem draws a single
 * card of a page through HandleCards.
 */
package com.sollario.livesdk.screens.livescreen

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.Button
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.sollario.livesdk.appconfig.DataItem
import com.sollario.livesdk.appconfig.SectionsItem
import com.sollario.livesdk.navigation.Screens
import com.sollario.livesdk.ui.theme.LocalCustomColorPalette
import com.sollario.livesdk.util.translation.TranslateString
import com.sollario.livesdk.ui.shared.AdViewModel
import com.sollario.livesdk.viewmodels.CardsToRender
import com.sollario.livesdk.viewmodels.LiveScreenViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * The loaded live screen: the section tabs, the current section's subsection tabs, the time of
 * the last refresh, the offline notice and the pager of subsection pages; or, when the reader chose
 * no topic, a way to the topic selector.
 */
@Suppress("DEPRECATION")
@Composable
internal fun LiveScreenContent(
    shouldShowNoTopics: State<Boolean>,
    liveScreenViewModel: LiveScreenViewModel,
    navTypeForAnalytics: MutableState<String>,
    sectionIndex: MutableIntState,
    coroutineScope: CoroutineScope,
    sectionsList: State<List<SectionsItem>?>,
    subSectionIndex: MutableIntState,
    pagerState: PagerState,
    pageCount: State<Int>,
    listOfSubsections: State<List<DataItem>?>,
    context: Context,
    hasNetworkConnection: State<Boolean>,
    timeStamp: String?,
    istablet: Boolean,
    contentPadding: Dp,
    snackbarHostState: SnackbarHostState,
    navigateToScreen: (String) -> Unit,
) {
    // Colors come from the custom palette provided by the current theme.
    val palette = LocalCustomColorPalette.current

    // The prompt replaces the whole screen and returns early, so none of the effects, tabs or
    // pager below are composed while it shows.
    if (shouldShowNoTopics.value) {
        Column(
            modifier = Modifier.fillMaxSize().padding(24.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = TranslateString.getTranslation("noTopicsSelected") ?: "You have not chosen any topics",
                color = palette.textColor
            )
            Button(onClick = { navigateToScreen(Screens.TopicSelectorScreen.route) }, modifier = Modifier.padding(top = 16.dp)) {
                Text(text = TranslateString.getTranslation("chooseTopics") ?: "Choose topics")
            }
        }
        return
    }

    // Each subsection change is tracked, with how it was reached ("Swipe" unless a tab was tapped)
    LaunchedEffect(sectionIndex.intValue, subSectionIndex.intValue, listOfSubsections.value) {
        // The effect runs again when either index or the subsection list changes; with no
        // subsections nothing is tracked.
        val subsections = listOfSubsections.value
        if (!subsections.isNullOrEmpty()) {
            trackSubsectionEvent(context, liveScreenViewModel, subsections, navTypeForAnalytics, subSectionIndex)
            // After each tracked change the nav type goes back to Swipe, so a value set by a tab
            // tap applies only to the next tracked event.
            setNavTypeForAnalytics(navTypeForAnalytics, "Swipe")
        }
    }

    // When the sections change (the topic selector), the pager starts again from the first page;
    // a section a route named is scrolled to once the sections are there.
    val shownSections = remember { mutableListOf<List<SectionsItem>?>() }
    LaunchedEffect(sectionsList.value) {
        // shownSections records every section list this effect has seen. Comparing against the
        // last one skips the reset on the first run and when an equal list arrives again. Example:
        // a first run with [A, B] adds it without a reset; a later [A, C] resets the pager to its
        // first page.
        if (shownSections.isNotEmpty() && shownSections.last() != sectionsList.value) {
            resetToFirstPage(pagerState, sectionIndex, subSectionIndex)
        }
        shownSections.add(sectionsList.value)
        // The route's section and subsection names are taken from the view model on every run of
        // this effect and passed, with null indices, to scrollToSelectedPage.
        val (routeSectionName, routeSubSectionName) = liveScreenViewModel.takeRouteSectionNames()
        scrollToSelectedPage(null, null, routeSectionName, routeSubSectionName, liveScreenViewModel, pagerState, sectionsList)
    }

    Column(modifier = Modifier.fillMaxSize().padding(horizontal = contentPadding)) {
        // The offline banner shows above the tabs while hasNetworkConnection is false.
        if (!hasNetworkConnection.value) {
            Text(
                text = TranslateString.getTranslation("noInternetConnection") ?: "You are offline",
                color = Color.White,
                fontSize = 12.sp,
                modifier = Modifier.fillMaxWidth().background(palette.uniqueGrayColor).padding(4.dp)
            )
        }
        val sections = sectionsList.value.orEmpty()
        // The section row shows only when sections exist. The selected index is clamped because
        // the stored index can exceed a shorter list; with 3 sections, an index of 5 highlights
        // tab 2.
        if (sections.isNotEmpty()) {
            ScrollableTabRow(
                selectedTabIndex = getSectionIndex(sectionIndex).coerceIn(0, sections.size - 1),
                edgePadding = 8.dp,
                containerColor = palette.background,
                contentColor = palette.textColor
            ) {
                // One click handler serves every tab in the row and receives the tapped tab's
                // index.
                val onSectionClick = SectionTabClick(coroutineScope, sectionsList, sectionIndex, subSectionIndex, navTypeForAnalytics, liveScreenViewModel, pagerState, pageCount)
                sections.forEachIndexed { index, section ->
                    Tab(
                        selected = index == getSectionIndex(sectionIndex),
                        onClick = { onSectionClick(index) },
                        text = { Text(text = section.name ?: "", fontWeight = FontWeight.Bold) }
                    )
                }
            }
        }
        val subsections = listOfSubsections.value.orEmpty()
        // The subsection row appears only with two or more subsections; a single subsection gets
        // no tab row.
        if (subsections.size > 1) {
            ScrollableTabRow(
                selectedTabIndex = getSubSectionIndex(subSectionIndex).coerceIn(0, subsections.size - 1),
                edgePadding = 8.dp,
                containerColor = palette.background,
                contentColor = palette.textColor
            ) {
                val onSubSectionClick = SubSectionTabClick(subsections, coroutineScope, navTypeForAnalytics, liveScreenViewModel, pagerState, sectionIndex, subSectionIndex)
                subsections.forEachIndexed { index, subsection ->
                    Tab(
                        selected = index == getSubSectionIndex(subSectionIndex),
                        onClick = { onSubSectionClick(index) },
                        text = { Text(text = subsection.name ?: "") }
                    )
                }
            }
        }
        // The refresh time line is left out when timeStamp is null.
        timeStamp?.let {
            Text(text = it, color = palette.uniqueGrayColor, fontSize = 11.sp, modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp))
        }
        // Every pager page is drawn by Page with the same view model, pager state, snackbar host
        // and navigation callback.
        HorizontalPager(state = pagerState, modifier = Modifier.fillMaxSize()) { page ->
            Page(page, liveScreenViewModel, pagerState, snackbarHostState, navigateToScreen)
        }
    }
}

/** One card of a page, with the number of non-article cards above it. */
@Composable
internal fun pageItem(
    index: Int,
    cardToRender: CardsToRender,
    nonArticleCardIndices: List<Int>,
    guid: String,
    viewModel: LiveScreenViewModel,
    context: Context,
    sectionName: String?,
    pager: PagerState,
    snackbarHostState: SnackbarHostState,
    navigateToScreen: (String) -> Unit,
    adViewModel: AdViewModel,
) {
    // A card whose index lies beyond the end of nonArticleCardIndices gets 0 as its non-article
    // count, so an empty list gives 0 for every card.
    HandleCards(
        cardToRender,
        index,
        guid,
        viewModel,
        context,
        sectionName,
        pager,
        snackbarHostState,
        navigateToScreen,
        nonArticleCardIndices.getOrElse(index) { 0 },
        adViewModel
    )
}
