package com.sollario.livesdk.screens.livescreen

import android.content.res.Configuration
import android.util.Log
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.sollario.livesdk.SollaRioSdk
import com.sollario.livesdk.appconfig.DataItem
import com.sollario.livesdk.ui.cards.EmptyArticleCard
import com.sollario.livesdk.ui.cards.EmptyVerticalSideBySide
import com.sollario.livesdk.ui.theme.localSectionFrontTheme
import com.sollario.livesdk.util.ConnectionState
import com.sollario.livesdk.util.NetworkConnectivity
import com.sollario.utilities.NetworkUtils
import kotlinx.coroutines.launch

// Live screen composable: wires the view model state, the pager,
// the snackbar and the network listener together, and shows placeholders while loading.
@OptIn(ExperimentalMaterial3Api::class, ExperimentalFoundationApi::class)
@Composable
fun LiveScreen(
    selectedItem: (
        uuid: String,
        sectionId: String,
        subSectionId: String,
        position: Int,
        sectionIndex: Int,
        subsectionIndex: Int,
        storyUrl: String,
        layoutIndex: String,
        isPremium:Boolean
    ) -> Unit,
    topicSelector: () -> Unit,
    navigateToScreen: (type: String) -> Unit,
    sectionName: String? = null,
    subSectionName: String? = null,
    optionalSectionIndex: Int? = null,
    optionalSubsectionIndex: Int? = null
) {

    val configuration = LocalConfiguration.current

    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val isTablet = configuration.screenWidthDp > 640

    val contentPadding = when {
        // Landscape is checked first, so a landscape tablet gets 220dp.
        isLandscape -> 220.dp
        isTablet -> 64.dp
        else -> 0.dp
    }
    // Created once per composition. Plain remember does not keep it across activity recreation.
    val liveScreenViewModel = remember { SollaRioSdk.getSollaRioSdkContainer().liveScreenViewModelFactory.create() }
    val hasToLoadData = liveScreenViewModel.loadedSections.observeAsState()
    val sectionsList = liveScreenViewModel.sectionsList.observeAsState()
    val sectionsItem = liveScreenViewModel.subSectionsMapLiveData.observeAsState()
    val isDataLoaded = hasToLoadData.value == true
    val shouldShowNoTopics = liveScreenViewModel.showNoTopics
    val sectionFrontTheme = liveScreenViewModel.appConfig?.app?.theme?.sectionFrontTheme

    // Saved across recreation. The route index only seeds the first value and does not overwrite
    // it later.
    val sectionIndex = rememberSaveable {
        mutableIntStateOf(optionalSectionIndex ?: 0)
    }
    val previousSectionIndex = rememberSaveable {
        mutableIntStateOf(0)
    }
    val subSectionIndex = rememberSaveable {
        mutableIntStateOf(optionalSubsectionIndex ?: 0)
    }

    // Subsections of the currently selected section
    val listOfSubsections = remember {
        // Recomputes when either the subsection map or sectionIndex changes. It stays null until
        // the subsection map has been delivered.
        derivedStateOf<List<DataItem>?> {
            if (sectionsItem.value != null) {
                liveScreenViewModel.getSubSectionsItemBasedOnIndex(sectionIndex.intValue)?.subSections
            } else {
                null
            }
        }
    }

    val snackbarHostState = remember { SnackbarHostState() }
    val context = LocalContext.current
    val screenWidth = configuration.screenWidthDp.dp
    val screenHeight = configuration.screenHeightDp.dp
    val navTypeForAnalytics = remember { mutableStateOf("Swipe") }
    val istablet: Boolean = screenWidth >= 640.dp

    // Keyed on a remembered view model, so this runs once while the screen stays in composition.
    // The three calls finish in order before the two child coroutines start, and those two then
    // run concurrently.
    LaunchedEffect(liveScreenViewModel) {
        liveScreenViewModel.loadLastRefreshTime()
        liveScreenViewModel.getSectionsFromConfig(context, istablet)
        liveScreenViewModel.trackArchiveScreenEvent()
        launch {
            loadArchiveSections(
                liveScreenViewModel,
                context,
                istablet
            )
        }
        launch {
            observeSelectedItem(
                liveScreenViewModel,
                selectedItem
            )
        }
    }


    // Calculate pager page number - use section/subsection route params when present, else the last viewed page
    val pagesCount = remember(hasToLoadData.value, optionalSectionIndex, optionalSubsectionIndex, sectionsItem.value) {
        // Both route indices are needed, and the data must already be loaded; otherwise the last
        // viewed page is used.
        if (optionalSectionIndex != null && optionalSubsectionIndex != null && isDataLoaded) {
            liveScreenViewModel.calculatePageNumberForSubSectionTab(optionalSectionIndex, optionalSubsectionIndex)
        } else {
            val pageToUse = liveScreenViewModel.lastPageIndex.value ?: 0
            val effectivePageCount = if (isDataLoaded) liveScreenViewModel.totalPageCount else 1
            // Clamps a stale saved page to 0. Before data loads, the effective count is 1, so a
            // saved page of 5 opens at page 0.
            if (pageToUse >= effectivePageCount) 0 else pageToUse
        }
    }
    val pageCount = remember {
        derivedStateOf {
            if (hasToLoadData.value == true && sectionsItem.value != null) {
                liveScreenViewModel.totalPageCount
            } else {
                // Default to a single page until the sections are loaded
                1
            }
        }
    }

    // Create PagerState after pagesCount is calculated
    val pagerState = remember(pagesCount) {
        // The pageCount lambda reads the derived state, so the pager grows from one page to
        // totalPageCount once data loads without being recreated. Keying on pagesCount rebuilds
        // the pager only when the starting page changes.
        PagerState(
            currentPage = pagesCount,
            pageCount = { pageCount.value }
        )
    }

    // Observe pager page changes and update view model
    LaunchedEffect(pagerState) {
        // Emits only when currentPage changes value, so repeated reads of the same page do not
        // call onPagerPageChanged again.
        snapshotFlow { pagerState.currentPage }.collect { currentPage ->
            onPagerPageChanged(
                newPageIndex = currentPage,
                liveScreenViewModel = liveScreenViewModel,
                sectionsList = sectionsList,
                sectionIndex = sectionIndex,
                listOfSubsections = listOfSubsections,
                subSectionIndex = subSectionIndex,
                previousSectionIndex = previousSectionIndex
            )
        }
    }

    // Check internet connection
    val hasNetworkConnection = remember { mutableStateOf(NetworkUtils.isConnected(context)) }
    NetworkConnectivity { connectionState ->
        hasNetworkConnection.value = connectionState is ConnectionState.Available
    }

    // Read once when first composed and not refreshed on recomposition.
    val timeStamp = remember { liveScreenViewModel.timeStampSinceLastRefresh }

    // Coroutine scope tied to this composition
    val coroutineScope = rememberCoroutineScope()

    // When the section/subsection route params change, store the matching page as the last page index
    LaunchedEffect(optionalSectionIndex, optionalSubsectionIndex) {
        // Only applies when data is already loaded when the params change. Before loading,
        // pagesCount picks up the route indices instead.
        if (hasToLoadData.value == true && optionalSectionIndex != null && optionalSubsectionIndex != null) {
            val newPage = liveScreenViewModel.calculatePageNumberForSubSectionTab(optionalSectionIndex, optionalSubsectionIndex)
            liveScreenViewModel.setLastPageIndex(newPage)
        }
    }

    // When sections update, move the pager if the current page is now out of range
    LaunchedEffect(hasToLoadData.value, sectionsList.value) {
        if (hasToLoadData.value == true) {
            val currentSections = sectionsList.value
            // Moves the pager only when sections exist, the count is positive and the current page
            // is past the end. For example, the pager is on page 12 and the count drops to 10.
            if (!currentSections.isNullOrEmpty() && pagerState.currentPage >= liveScreenViewModel.totalPageCount && liveScreenViewModel.totalPageCount > 0) {
                try {
                    coroutineScope.launch { pagerState.navigateToSafePage(sectionIndex, subSectionIndex) }
                } catch (e: Exception) {
                    Log.e("LiveScreen", "Failed to navigate to safe page after sections updated", e)
                }
            }
        }
    }

    if (isDataLoaded) {
        // The theme is provided only in the loaded branch. The placeholder cards below are outside
        // this provider.
        CompositionLocalProvider(localSectionFrontTheme provides sectionFrontTheme) {
            // Sync LiveScreen's pager to route params when section/subsection params are passed
            LaunchedEffect(sectionName, subSectionName) {
                if (optionalSectionIndex != null && optionalSubsectionIndex != null) {
                    liveScreenViewModel.syncCachedStateWithRouteParams(
                        sectionName,
                        subSectionName,
                        optionalSectionIndex,
                        optionalSubsectionIndex
                    )
                    val newPage = liveScreenViewModel.calculatePageNumberForSubSectionTab(optionalSectionIndex, optionalSubsectionIndex)
                    liveScreenViewModel.setLastPageIndex(newPage)
                    // Only move the pager when the current page is out of range
                    if (pagerState.currentPage >= liveScreenViewModel.totalPageCount && liveScreenViewModel.totalPageCount > 0) {
                        pagerState.scrollToPage(newPage)
                    }
                } else if (sectionName != null && subSectionName != null && sectionsList.value?.isNotEmpty() == true) {
                    // Try to find matching section and subsection by name
                    val foundSection = sectionsList.value?.find {
                        // The name match ignores case, and the first matching section wins.
                        it.data?.name.equals(sectionName, ignoreCase = true)
                    }
                    if (foundSection != null) {
                        // Found matching section, update liveScreen to show it
                        val sectionId = foundSection.data?.id ?: ""
                        // Use current cached subsection index if subsection param not provided
                        val subsectionIdx = optionalSubsectionIndex ?: 0
                        liveScreenViewModel.syncCachedStateWithRouteParams(
                            sectionName,
                            subSectionName,
                            sectionId.toIntOrNull() ?: 0,
                            subsectionIdx
                        )
                        // Calculate and set the correct page
                        val foundSectionIndex = sectionsList.value?.indexOf(foundSection) ?: 0
                        // The page comes from the section's position in sectionsList, not from its
                        // id.
                        val newPage = liveScreenViewModel.calculatePageNumberForSubSectionTab(foundSectionIndex, subsectionIdx)
                        liveScreenViewModel.setLastPageIndex(newPage)
                        // Only move the pager when the current page is out of range
                        if (pagerState.currentPage >= liveScreenViewModel.totalPageCount && liveScreenViewModel.totalPageCount > 0) {
                            pagerState.scrollToPage(newPage)
                        }
                    }
                }
            }
            Scaffold(
                snackbarHost = {
                    LiveScreenSnackbar(snackbarHostState = snackbarHostState)
                },
            ) {
                LiveScreenContent(
                    shouldShowNoTopics = shouldShowNoTopics,
                    liveScreenViewModel = liveScreenViewModel,
                    navTypeForAnalytics = navTypeForAnalytics,
                    sectionIndex = sectionIndex,
                    coroutineScope = coroutineScope,
                    sectionsList = sectionsList,
                    subSectionIndex = subSectionIndex,
                    pagerState = pagerState,
                    pageCount = pageCount,
                    listOfSubsections = listOfSubsections,
                    context = context,
                    hasNetworkConnection = hasNetworkConnection,
                    timeStamp = timeStamp,
                    istablet = istablet,
                    contentPadding = contentPadding,
                    snackbarHostState = snackbarHostState,
                    navigateToScreen = navigateToScreen
                )
            }
        }
    } else {
        // Show loading state
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Shows five placeholder pairs until loadedSections reports true.
            repeat(5) {
                EmptyArticleCard()
                EmptyVerticalSideBySide()
            }
        }
    }
}
