/*
 * Renders a paged section front. LiveScreen gets a view model from the SDK container and turns its
 * LiveData into Compose state. From that it works out a starting page and a page count, then
 * builds a PagerState whose page changes go to onPagerPageChanged. Several effects keep the view
 * model's last page index and the pager position in step with route parameters and with changes to
 * the section list, and placeholder cards show until loadedSections reports true. Page draws one
 * pager page from the view model's page cache, keyed by subsection feedguid: it fetches when the
 * cache is empty and refreshes on pull, on resume after a pause, or on a tab switch when the
 * config enables it. HandleCards picks a card composable by its cardType string and adds dividers
 * and spacing, while bookmarkArticle and bookMarkVideo toggle a bookmark at once and toggle it
 * back if the snackbar action is taken.
 */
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
import com.sollario.livesdk.ui.theme.LocalSectionFrontTheme
import com.sollario.livesdk.util.ConnectionState
import com.sollario.livesdk.util.NetworkConnectivity
import com.sollario.utilities.NetworkUtils
import kotlinx.coroutines.launch
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.hilt.navigation.compose.hiltViewModel
import com.sollario.livesdk.data.model.ArticleCardData
import com.sollario.livesdk.screens.play.VideoWebViewPool
import com.sollario.livesdk.ui.shared.AdViewModel
import com.sollario.livesdk.util.ComposableLifecycle
import com.sollario.livesdk.viewmodels.CardsToRender
import com.sollario.livesdk.viewmodels.LiveScreenViewModel
import android.content.Context
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import com.sollario.livesdk.navigation.Screens
import com.sollario.livesdk.ui.cards.AdvertCard
import com.sollario.livesdk.ui.cards.AuthorArticleCard
import com.sollario.livesdk.ui.cards.LongAuthorFocusedLongArticleCard
import com.sollario.livesdk.ui.cards.LargeArticleCardCentered
import com.sollario.livesdk.ui.cards.LargeArticleCard
import com.sollario.livesdk.ui.cards.LargeVideoCard
import com.sollario.livesdk.ui.cards.ListArticleCard
import com.sollario.livesdk.ui.cards.LongArticleCard
import com.sollario.livesdk.ui.cards.LongAuthorArticleCard
import com.sollario.livesdk.ui.cards.SectionColumnAuthorCard
import com.sollario.livesdk.ui.cards.SectionColumnCard
import com.sollario.livesdk.ui.cards.SectionGridCard
import com.sollario.livesdk.ui.cards.SectionRowCard
import com.sollario.livesdk.ui.cards.VerticalSideBySide
import com.sollario.livesdk.ui.cards.WebViewCard
import com.sollario.livesdk.ui.theme.LocalCustomColorPalette
import com.sollario.livesdk.util.Util
import androidx.compose.material3.SnackbarResult
import com.sollario.livesdk.util.translation.TranslateString
import kotlinx.coroutines.CoroutineScope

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

    // Reading the configuration through the composition local makes this screen recompose on
    // rotation or size changes, so the orientation, tablet and padding values below are recomputed
    // each time.
    val configuration = LocalConfiguration.current

    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // The test here is strictly above 640 dp, while istablet further down uses 640 dp or more. So
    // a screen exactly 640 dp wide gets no tablet padding here, yet is still passed to the section
    // loaders as a tablet.
    val isTablet = configuration.screenWidthDp > 640

    // Landscape is checked first, so a landscape tablet gets 220 dp rather than 64 dp, a portrait
    // screen wider than 640 dp gets 64 dp, and a portrait phone gets none. The value is only
    // handed on to LiveScreenContent.
    val contentPadding = when {
        isLandscape -> 220.dp
        isTablet -> 64.dp
        else -> 0.dp
    }
    // remember with no keys calls the factory only on the first composition, so recompositions
    // keep the same view model and the LaunchedEffect keyed on it is not restarted; if the screen
    // leaves composition and comes back, the factory is called again.
    val liveScreenViewModel = remember { SollaRioSdk.getSollaRioSdkContainer().liveScreenViewModelFactory.create() }
    // observeAsState holds null until the LiveData has a value, and these three states drive both
    // the loading branch and the page count.
    val loadedSections = liveScreenViewModel.loadedSections.observeAsState()
    val sectionsList = liveScreenViewModel.sectionsList.observeAsState()
    val subSectionsMap = liveScreenViewModel.subSectionsMapLiveData.observeAsState()
    // Only an explicit true counts as loaded; a null value before the first emission and false
    // both keep the placeholder column on screen.
    val isDataLoaded = loadedSections.value == true
    val shouldShowNoTopics = liveScreenViewModel.showNoTopics
    // Any missing link in this chain yields null, and that null is then what
    // LocalSectionFrontTheme provides further down.
    val sectionFrontTheme = liveScreenViewModel.appConfig?.app?.theme?.sectionFrontTheme

    // rememberSaveable keeps the index across configuration changes and saved-state restore.
    // Because it has no keys, a later change to optionalSectionIndex does not reset it; only the
    // first composition reads the route value, falling back to 0.
    val sectionIndex = rememberSaveable {
        mutableIntStateOf(optionalSectionIndex ?: 0)
    }
    // Starts at 0 on every fresh composition and is handed to onPagerPageChanged together with the
    // current section index.
    val previousSectionIndex = rememberSaveable {
        mutableIntStateOf(0)
    }
    // Same rules as sectionIndex: saved across recreation and seeded once from
    // optionalSubsectionIndex, or 0 when that is null.
    val subSectionIndex = rememberSaveable {
        mutableIntStateOf(optionalSubsectionIndex ?: 0)
    }

    // Subsections of the currently selected section
    val listOfSubsections = remember {
        // The derived state reads both subSectionsMap and sectionIndex, so it recomputes when the
        // map arrives or the section index changes. The list comes from the view model's lookup by
        // index rather than from the map's contents, and stays null until the map has been
        // observed.
        derivedStateOf<List<DataItem>?> {
            if (subSectionsMap.value != null) {
                liveScreenViewModel.getSubSectionsItemBasedOnIndex(sectionIndex.intValue)?.subSections
            } else {
                null
            }
        }
    }

    // One SnackbarHostState is shared between the Scaffold's host and LiveScreenContent, so
    // snackbars raised from the content appear in this Scaffold.
    val snackbarHostState = remember { SnackbarHostState() }
    val context = LocalContext.current
    val screenWidth = configuration.screenWidthDp.dp
    val screenHeight = configuration.screenHeightDp.dp
    // Held as mutable state and passed into LiveScreenContent so the label can be changed there;
    // it starts as "Swipe" on every fresh composition.
    val navTypeForAnalytics = remember { mutableStateOf("Swipe") }
    // Uses 640 dp or more, unlike isTablet above; this is the flag that the section loaders and
    // LiveScreenContent receive.
    val istablet: Boolean = screenWidth >= 640.dp

    // Keyed on a remembered view model, so this runs once while the screen stays in composition.
    // The bookmark reload runs beside the rest; the three calls finish in order before the other
    // two child coroutines start, and those two then run concurrently.
    LaunchedEffect(liveScreenViewModel) {
        liveScreenViewModel.loadLastRefreshTime()
        // Launched as a child of the effect's scope, so it is cancelled together with the other
        // children when LiveScreen leaves composition.
        launch { liveScreenViewModel.reloadBookmarks() }
        // context and istablet are read once when this effect starts. Because the only key is the
        // view model, a later width change that crosses 640 dp does not load the sections again.
        liveScreenViewModel.getSectionsFromConfig(context, istablet)
        liveScreenViewModel.trackArchiveScreenEvent()
        launch {
            // Starts only after trackArchiveScreenEvent returns, so it runs against whatever
            // getSectionsFromConfig has set up by then.
            loadArchiveSections(
                liveScreenViewModel,
                context,
                istablet
            )
        }
        launch {
            // The selectedItem lambda is captured when this coroutine starts. Since the effect
            // does not restart on recomposition, a different lambda passed to LiveScreen later is
            // never seen by observeSelectedItem.
            observeSelectedItem(
                liveScreenViewModel,
                selectedItem
            )
        }
    }


    // Calculate pager page number - use section/subsection route params when present, else the last viewed page
    val initialPage = remember(loadedSections.value, optionalSectionIndex, optionalSubsectionIndex, subSectionsMap.value) {
        // Route indices are turned into a page only after loading, because the page number depends
        // on the section and subsection structure. Example: with route indices 2 and 1 before
        // loading, the else branch runs and gives page 0; once loadedSections turns true the
        // remember keys change, this block reruns and the route branch computes the real page.
        if (optionalSectionIndex != null && optionalSubsectionIndex != null && isDataLoaded) {
            liveScreenViewModel.calculatePageNumberForSubSectionTab(optionalSectionIndex, optionalSubsectionIndex)
        } else {
            // A null last page index falls back to 0. lastPageIndex is not a remember key, so a
            // change to it alone does not recompute this value.
            val pageToUse = liveScreenViewModel.lastPageIndex.value ?: 0
            val effectivePageCount = if (isDataLoaded) liveScreenViewModel.totalPageCount else 1
            // A stored page at or past the count restarts at 0. Example: lastPageIndex 5 with
            // totalPageCount 4 gives 0, while 3 stays 3; before loading the count is 1, so any
            // stored page other than 0 becomes 0.
            if (pageToUse >= effectivePageCount) 0 else pageToUse
        }
    }
    // remember without keys keeps one derived state; it recomputes when loadedSections or
    // subSectionsMap changes and reads totalPageCount at that moment.
    val pageCount = remember {
        derivedStateOf {
            if (loadedSections.value == true && subSectionsMap.value != null) {
                liveScreenViewModel.totalPageCount
            } else {
                // Default to a single page until the sections are loaded
                1
            }
        }
    }

    // Create PagerState after initialPage is calculated
    val pagerState = remember(initialPage) {
        // The pageCount lambda reads the derived state, so the pager grows from one page to
        // totalPageCount once data loads without being recreated. Keying on initialPage rebuilds
        // the pager only when the starting page changes.
        PagerState(
            currentPage = initialPage,
            pageCount = { pageCount.value }
        )
    }

    // Observe pager page changes and update view model
    LaunchedEffect(pagerState) {
        // snapshotFlow emits the current page as soon as collection starts, and after that only
        // when the page differs from the last one. So onPagerPageChanged also runs for the initial
        // page, and again whenever the pager is rebuilt with a new initialPage.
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
    // The starting value comes from a one-time check at first composition. After that each
    // connectivity callback overwrites it, and any state other than Available counts as offline.
    NetworkConnectivity { connectionState ->
        hasNetworkConnection.value = connectionState is ConnectionState.Available
    }

    // remember without keys reads the property once, so if the view model later assigns a new
    // object to timeStampSinceLastRefresh, this screen keeps the first one.
    val timeStamp = remember { liveScreenViewModel.timeStampSinceLastRefresh }

    // Coroutine scope tied to this composition
    val coroutineScope = rememberCoroutineScope()

    // When the section/subsection route params change, store the matching page as the last page index
    LaunchedEffect(optionalSectionIndex, optionalSubsectionIndex) {
        // Only applies when data is already loaded when the params change. Before loading,
        // initialPage picks up the route indices instead.
        if (loadedSections.value == true && optionalSectionIndex != null && optionalSubsectionIndex != null) {
            // The pager follows because these params are also remember keys for initialPage, which
            // rebuilds pagerState when the computed page differs. Storing the page here keeps
            // lastPageIndex in step for later fallbacks.
            val newPage = liveScreenViewModel.calculatePageNumberForSubSectionTab(optionalSectionIndex, optionalSubsectionIndex)
            liveScreenViewModel.setLastPageIndex(newPage)
        }
    }

    // When sections update, move the pager if the current page is now out of range
    LaunchedEffect(loadedSections.value, sectionsList.value) {
        // Runs on each change of the loaded flag or the section list. The pager is moved only when
        // the list is non-empty, the view model has at least one page and the current page is at
        // or past totalPageCount; example: on page 7 when the update leaves 5 pages, the pager is
        // sent to a safe page.
        if (loadedSections.value == true) {
            val currentSections = sectionsList.value
            if (!currentSections.isNullOrEmpty() && pagerState.currentPage >= liveScreenViewModel.totalPageCount && liveScreenViewModel.totalPageCount > 0) {
                try {
                    // Launched in the composition's scope rather than the effect's, so a restart
                    // of this effect from another sections update does not cancel a navigation
                    // already under way.
                    coroutineScope.launch { pagerState.navigateToSafePage(sectionIndex, subSectionIndex) }
                } catch (e: Exception) {
                    Log.e("LiveScreen", "Failed to navigate to safe page after sections updated", e)
                }
            }
        }
    }

    // The route-sync effect below lives inside this branch, so it enters composition, and first
    // runs, when loading finishes rather than on the first frame.
    if (isDataLoaded) {
        CompositionLocalProvider(LocalSectionFrontTheme provides sectionFrontTheme) {
            // Sync LiveScreen's pager to route params when section/subsection params are passed
            LaunchedEffect(sectionName, subSectionName) {
                // When both route indices are present they take priority over the names, which are
                // then only passed through to syncCachedStateWithRouteParams.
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
                        // Matched by name, ignoring case; if several sections share a name, find
                        // returns the first of them. Subsection names are not matched at all.
                        it.name.equals(sectionName, ignoreCase = true)
                    }
                    // With no matching section nothing is synced, and the pager and the last page
                    // index stay as they are.
                    if (foundSection != null) {
                        // Found matching section, update liveScreen to show it. The cached state
                        // and the page both come from the section's position in sectionsList, not
                        // from its id.
                        val foundSectionIndex = sectionsList.value?.indexOf(foundSection) ?: 0
                        // Use current cached subsection index if subsection param not provided
                        val subsectionIdx = optionalSubsectionIndex ?: 0
                        liveScreenViewModel.syncCachedStateWithRouteParams(
                            sectionName,
                            subSectionName,
                            foundSectionIndex,
                            subsectionIdx
                        )
                        // Calculate and set the correct page
                        val newPage = liveScreenViewModel.calculatePageNumberForSubSectionTab(foundSectionIndex, subsectionIdx)
                        liveScreenViewModel.setLastPageIndex(newPage)
                        // Only move the pager when the current page is out of range
                        if (pagerState.currentPage >= liveScreenViewModel.totalPageCount && liveScreenViewModel.totalPageCount > 0) {
                            pagerState.scrollToPage(newPage)
                        }
                    }
                }
            }
            // The Scaffold's snackbar slot hosts SnackbarHostContent, bound to the shared
            // snackbarHostState.
            Scaffold(
                snackbarHost = {
                    SnackbarHostContent(snackbarHostState = snackbarHostState)
                },
            ) {
                // LiveScreenContent receives the same state objects that the effects above read
                // and write, such as sectionIndex, subSectionIndex, pagerState and
                // hasNetworkConnection, so each side sees the other's updates.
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
            // Five repeats of a large placeholder and a side-by-side placeholder give ten skeleton
            // rows while the sections load.
            repeat(5) {
                EmptyArticleCard()
                EmptyVerticalSideBySide()
            }
        }
    }
}

/**
 * Draws one pager page. The page index is resolved to a subsection and a section name, every cache
 * lookup, fetch and refresh is keyed on that subsection's feedguid, and the cached cards are
 * rendered in a LazyColumn through pageItem, with two placeholders shown while there are none.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun Page(
    page: Int,
    viewModel: LiveScreenViewModel,
    pager: PagerState,
    snackbarHostState: SnackbarHostState,
    navigateToScreen: (String) -> Unit,
) {
    val config = LocalConfiguration.current
    val screenWidthDp = config.screenWidthDp.dp
    val screenHeightDp = config.screenHeightDp.dp
    val context = LocalContext.current

    // The view model maps the pager index to a subsection and a section name. A null subsection
    // means no fetch or refresh is ever started for this page, so it keeps showing placeholders.
    val (subSection, sectionName) = viewModel.getSectionAndSubSectionForPageIndex(page)
    val feedguid = subSection?.feedguid
    // Null and empty guids both become the same key, so such pages share one cache entry.
    val subSectionGuid = if (!feedguid.isNullOrEmpty()) feedguid else ""
    // Plain remember, not saveable. The flag is set by onPause and consumed by the next onResume,
    // and while it is set it also suppresses the tab-switch refresh.
    var shouldRefreshOnResume by remember { mutableStateOf(false) }

    // The threshold is 600 dp here against 640 dp in LiveScreen, so a 620 dp screen is passed to
    // the fetch and refresh calls as a tablet here but is not treated as one by LiveScreen.
    val isTablet = screenWidthDp > 600.dp
    val pageCache by viewModel.mPageCacheLiveData.observeAsState()
    val isRefreshing by viewModel.isRefreshing.collectAsState()

    // Keyed on the cache as well as the guid, so every cache update reruns it. A fetch starts only
    // while this guid has no cards, which covers both the first show and a cache entry that later
    // became empty.
    LaunchedEffect(subSectionGuid, pageCache) {
        val existingCards = pageCache?.get(subSectionGuid)
        if (existingCards.isNullOrEmpty() && subSection != null) {
            viewModel.fetchArticlesForSubSection(subSection,subSectionGuid,isTablet, isInitialLoad = true, context = context)
        }
    }

    // Keeps the last non-empty card list for the current subsection guid
    val cachedCards = remember(subSectionGuid) { mutableStateOf<List<CardsToRender>?>(null) }
    // When the cache entry becomes null or empty, the last non-empty list stays on screen instead
    // of falling back to placeholders. The result is null only until the first non-empty list for
    // this guid arrives.
    val cardsToRenderState by derivedStateOf {
        val updated = pageCache?.get(subSectionGuid)
        if (!updated.isNullOrEmpty()) cachedCards.value = updated
        cachedCards.value
    }

    // isRefreshing comes from the view model's flow, so the spinner shows for as long as the view
    // model reports a refresh, not only while onRefresh runs.
    val pullRefreshState = rememberPullRefreshState(
        refreshing = isRefreshing,
        onRefresh = {
            VideoWebViewPool.clearPool()
            if (subSection != null) {
                // A pull forces a visible refresh, with forceRefresh true and isSilentRefresh
                // false. When the page has no subsection, a pull does nothing beyond clearing the
                // video pool.
                viewModel.refreshArticles(
                    sectionTemplate = subSection,
                    feedguid = subSectionGuid,
                    forceRefresh = true,
                    isTablet = isTablet,
                    isSilentRefresh = false
                )
            }
        }
    )

    // Silently refresh the current subSection when returning after a pause
    ComposableLifecycle(
        onResume = {
            if (shouldRefreshOnResume) {
                // An offline resume skips the refresh but the flag is still cleared below, so the
                // missed refresh is not retried on a later resume.
                if (NetworkUtils.isConnected(context)) {
                    subSection?.let {
                        // A resume refresh is silent and not forced, unlike the pull-to-refresh.
                        viewModel.refreshArticles(
                            sectionTemplate = it,
                            feedguid = subSectionGuid,
                            forceRefresh = false,
                            isTablet = isTablet,
                            isSilentRefresh = true
                        )
                    }

                }
                // Clearing the flag here lets the tab-switch effect below refresh again on its
                // next key change, since that effect checks this flag.
                shouldRefreshOnResume = false
            }
        },
        onPause = {
            shouldRefreshOnResume = true
        }
    )

    // On subsection change and a flag is set
    LaunchedEffect(subSectionGuid, viewModel.appConfig) {
        // Skipped while a pause is pending, so the resume handler does the refresh instead. The
        // effect also runs on the page's first composition, so with the setting on, a newly shown
        // page gets a silent refresh alongside any initial fetch.
        if((!shouldRefreshOnResume) && NetworkUtils.isConnected(context)) {
            // A missing config or a missing flag counts as off.
            val shouldRefresh = viewModel.appConfig?.app?.autoRefreshArticleTabSwitching ?: false

            if (shouldRefresh) {
                subSection?.let {
                    viewModel.refreshArticles(
                        sectionTemplate = it,
                        feedguid = subSectionGuid,
                        forceRefresh = false,
                        isTablet = isTablet,
                        isSilentRefresh = true
                    )
                }
            }
        }
    }


    // Main UI
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .pullRefresh(pullRefreshState),
        contentAlignment = Alignment.TopStart
    ) {
        // Both null and an empty list fall through to the placeholder branch.
        if (!cardsToRenderState.isNullOrEmpty()) {
            // Requested only once cards exist, and resolved from the nearest ViewModelStoreOwner,
            // so pages that share an owner share one AdViewModel.
            val adViewModel = hiltViewModel<AdViewModel>()
            val allCardsToRender = cardsToRenderState

            // Only cards in the specified list shifts which card is shown over
            val cardsToShiftPosition = listOf(
                "Advert",
                "SectionGrid",
                "SectionRow",
                "SectionColumn",
                "SectionColumnAuthor"
            )

            // For each card, how many non-article cards come before it
            val nonArticleCardIndices = remember(allCardsToRender) {
                // Each card records the count of shifting cards before it, then raises the count
                // if its own first article lists a shifting type as its phone or its tablet card,
                // whichever device this is. Example: first articles whose cardPhone values are
                // Large, Advert, Double, SectionGrid, Long give 0, 0, 1, 1, 2. A card with no
                // articles never shifts.
                val indices = mutableListOf<Int>()
                var offset = 0
                allCardsToRender?.forEach { cardToRender ->
                    indices.add(offset)
                    if(cardToRender.articleCards.isNotEmpty() && (cardsToShiftPosition.contains(cardToRender.articleCards.first().cardInfo?.cardPhone) || cardsToShiftPosition.contains(cardToRender.articleCards.first().cardInfo?.cardTablet))){
                        offset++
                    }

                }
                indices
            }
            LazyColumn() {
                // Items are keyed by list position, so when the list changes, the item at a given
                // position keeps the remembered state of whatever card was there before.
                itemsIndexed(allCardsToRender ?: emptyList(), key = { index, _ -> index }) { index, cardToRender ->
                    pageItem(index, cardToRender, nonArticleCardIndices, subSectionGuid, viewModel, context, sectionName, pager, snackbarHostState, navigateToScreen, adViewModel)
                }
            }

            // Drawn only in this branch, so a pull while placeholders are shown still triggers
            // onRefresh but shows no indicator.
            PullRefreshIndicator(
                isRefreshing,
                pullRefreshState,
                Modifier.align(Alignment.TopCenter)
            )
        } else {
            // Show EmptyArticleCard when cache is empty
            Column (
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // These two placeholders stand in for the page until the first non-empty card list
                // arrives; the surrounding Box still responds to a pull.
                EmptyArticleCard()
                EmptyVerticalSideBySide()
            }
        }
    }
}

// Draws one card of a live screen according to its card type.
@Composable
fun HandleCards(
    cardToDraw: CardsToRender,
    index: Int,
    guid: String,
    viewModel: LiveScreenViewModel,
    context: Context,
    sectionName: String?,
    pager: PagerState?,
    snackbarHostState: SnackbarHostState? = null,
    navigateToScreen: (String) -> Unit,
    nonArticleCount: Int,
    adsVM: AdViewModel = AdViewModel(),
) {
    // Every branch reads its divider color and height from this theme, falling back to the
    // palette's divider color and 3 dp.
    val sectionFrontTheme = viewModel.appConfig?.app?.theme?.sectionFrontTheme
    // Coroutines launched here, including the snackbar waits in the bookmark helpers and the pager
    // scrolls, are cancelled when this card leaves composition.
    val coroutineScope = rememberCoroutineScope()

    //Whether the advert card is shown; the advert's callback hides it.
    val showAd = remember { mutableStateOf(true) }

    // Types are matched as exact, case-sensitive strings, and a type not listed in any branch
    // draws nothing.
    if (cardToDraw.cardType == "LargeArticleCard") {

        // getOrNull keeps an empty articleCards list from throwing; the card then receives null.
        val article = cardToDraw.articleCards.getOrNull(0)

        // The position passed to selectArticle is itemIndex minus nonArticleCount. Example:
        // itemIndex 5 with 2 shifting cards before it gives 3, and a null itemIndex with 2 gives
        // -2.
        LargeArticleCard(articleCardData = article,
            handleCardOnClick = {
                viewModel.selectArticle(
                    article?.uniqueId ?: " ",
                    "",
                    article?.articleFeedGuid ?: "",
                    (article?.itemIndex ?: 0) - nonArticleCount,
                    article?.sectionName,
                    article?.category,
                    article
                )
            },
            handleCardAudioClick = {
                viewModel.pressedAudio(it)
            },
            handleCardShareClick = {
                viewModel.trackArticleShareEvent(it)
                viewModel.pressedShare(it, context)
            },
            handleCardBookmarkClick = { card, cancelBookmarkAction ->
                bookmarkArticle(card, snackbarHostState, coroutineScope, viewModel, cancelBookmarkAction)
            },
            )

       // The theme's color string is converted with Util().stringToColor. Height comes before
       // padding and background in the chain, so the 16 dp horizontal padding insets the drawn
       // line from both edges.
       val dividerColor = sectionFrontTheme?.dividerLine?.color?.let{Util().stringToColor(it)} ?: LocalCustomColorPalette.current.dividerColor
        //Rule
        Spacer(
            modifier = Modifier
                .fillMaxWidth()
                .height((sectionFrontTheme?.dividerLine?.borderHeight?: 3).dp)
                .padding(horizontal = 16.dp)
                .background(dividerColor)
        )

    }
    else if(cardToDraw.cardType == "LargeArticleCardCentered"){
        // firstOrNull behaves like getOrNull(0) here: an empty list passes null to the card.
        val article = cardToDraw.articleCards.firstOrNull()

        LargeArticleCardCentered(
            articleCardData = article,
            handleCardOnClick = {
                viewModel.selectArticle(article?.uniqueId ?: " ", "", article?.articleFeedGuid ?: "", (article?.itemIndex ?: 0) - nonArticleCount, article?.sectionName, article?.category, article)
            },
            handleCardAudioClick = {
                viewModel.pressedAudio(it)
            },
            handleCardShareClick = {
                viewModel.trackArticleShareEvent(it)
                viewModel.pressedShare(it, context)
            },
            handleCardBookmarkClick = { card, cancelBookmarkAction ->
                bookmarkArticle(card, snackbarHostState, coroutineScope, viewModel, cancelBookmarkAction)
            },
        )

        val dividerColor = sectionFrontTheme?.dividerLine?.color?.let{Util().stringToColor(it)} ?: LocalCustomColorPalette.current.dividerColor
        //Rule
        Spacer(
            modifier = Modifier
                .fillMaxWidth()
                .height((sectionFrontTheme?.dividerLine?.borderHeight?: 3).dp)
                .padding(horizontal = 16.dp)
                .background(dividerColor)
        )
    }else if (cardToDraw.cardType == "DoubleArticleCard") {

        // thisCard and nextCard below read the same two positions as article1 and article2; a list
        // with one article leaves the second side null.
        val article1 = cardToDraw.articleCards.getOrNull(0)
        val card1Info = article1?.cardInfo
        val article2 = cardToDraw.articleCards.getOrNull(1)
        val card2Info = article2?.cardInfo


        // Looks up the card that follows in the view model's cache for this guid; the lookup is
        // null for the last card.
        val nextPageCard =
            viewModel.getPageCacheItem(guid, index + 1)
        // The 24 dp gap goes after the last card of a run. Double followed by Double gives no gap,
        // Double followed by Long gives a gap, and a Double at the end of the list gives none
        // because the lookup is null.
        val hasMarginAtBottomOfCard = (nextPageCard != null && nextPageCard.cardType != "DoubleArticleCard")

        val thisCard = cardToDraw.articleCards.getOrNull(0)
        val nextCard = cardToDraw.articleCards.getOrNull(1)



        // When the first article is null the card is skipped, but the divider after it is still
        // drawn.
        thisCard?.apply {
            // The click handler passes cardToDraw.dataItem.name as the section name, where the
            // other article branches use the article's own sectionName.
            VerticalSideBySide(
                card1Info,
                card2Info,
                thisCard,
                nextCard,
                viewModel,
                context,
                sectionName,
                index,

                handleCardOnClick = {
                    viewModel.selectArticle(
                        it.uniqueId,
                        "",
                        it.articleFeedGuid,
                        (it.itemIndex ?: 0) - nonArticleCount,
                        cardToDraw.dataItem.name ?: "",
                        it.category,
                        it
                    )
                },
                handleCardAudioClick = {
                    viewModel.pressedAudio(it)
                },
                handleCardShareClick = {
                    viewModel.pressedShare(it, context)
                },
                handleCardBookmarkClick = { it, cancelBookmarkAction ->
                    bookmarkArticle(it, snackbarHostState, coroutineScope, viewModel, cancelBookmarkAction)
                },

                )
        }

        val dividerColor = sectionFrontTheme?.dividerLine?.color?.let{Util().stringToColor(it)} ?: LocalCustomColorPalette.current.dividerColor


        //Rule
        Spacer(
            modifier = Modifier
                .fillMaxWidth()
                .height((sectionFrontTheme?.dividerLine?.borderHeight?: 3).dp)
                .padding(horizontal = 16.dp)
                .background(dividerColor)
        )
        // If the next card is not a double article card, add a margin at the bottom
        if (hasMarginAtBottomOfCard) {
            Spacer(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(24.dp)
            )
        }
    } else if (cardToDraw.cardType == "LongArticleCard") {
        // As in the large branches, an empty list passes null to the card.
        val article = cardToDraw.articleCards.getOrNull(0)

        val nextPageCard =
            viewModel.getPageCacheItem(guid, index + 1)
        // Same run rule as DoubleArticleCard: Long followed by Long gives no gap, and Long
        // followed by a different type gives 24 dp.
        val hasMarginAtBottomOfCard = (nextPageCard != null && nextPageCard.cardType != "LongArticleCard")

        // The section name falls back to this function's sectionName parameter when the article
        // has none.
        LongArticleCard(
            articleCardData = article,
            handleCardOnClick = {
                viewModel.selectArticle(
                    article?.uniqueId ?: "",
                    "",
                    article?.articleFeedGuid ?: "",
                    (article?.itemIndex ?: 0) - nonArticleCount,
                article?.sectionName ?: sectionName,
                    article?.category,
                    article
                )
            },
            handleCardAudioClick = {
                viewModel.pressedAudio(it)
            },
            handleCardShareClick = {
                viewModel.pressedShare(it, context)
            },
            handleCardBookmarkClick = { card, cancelBookmarkAction ->
                bookmarkArticle(
                    card, snackbarHostState, coroutineScope, viewModel,
                    cancelBookmarkAction = cancelBookmarkAction
                )
            },
            )

        val dividerColor = sectionFrontTheme?.dividerLine?.color?.let{Util().stringToColor(it)} ?: LocalCustomColorPalette.current.dividerColor

        //Rule
        Spacer(
            modifier = Modifier
                .fillMaxWidth()
                .height((sectionFrontTheme?.dividerLine?.borderHeight?: 3).dp)
                .padding(horizontal = 16.dp)
                .background(dividerColor)
        )

        // If the next card is not a long article card, add a margin at the bottom
        if (hasMarginAtBottomOfCard) {
            Spacer(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(24.dp)
            )
        }
    } else if (cardToDraw.cardType == "ListArticleCard") {

        // Unlike the other article branches, both the card and its divider are skipped when there
        // is no article.
        val article = cardToDraw.articleCards.getOrNull(0)

        // Draw Card

        if (article != null) {
            // The card gets the article's itemIndex, defaulting to 0, rather than this item's list
            // position.
            ListArticleCard(articleCardData = article,
                index = article.itemIndex ?: 0,
                handleCardOnClick = {
                    viewModel.selectArticle(
                        article.uniqueId,
                        "",
                        article.articleFeedGuid,
                        (article.itemIndex ?: 0) - nonArticleCount,
                        article.sectionName,
                        article.category,
                        article)
                },
                handleCardAudioClick = {
                    viewModel.pressedAudio(it)
                },
                handleCardShareClick = {
                    viewModel.pressedShare(it, context)

                },
                handleCardBookmarkClick = { card, cancelBookmarkAction ->
                    bookmarkArticle(card, snackbarHostState, coroutineScope, viewModel, cancelBookmarkAction)
                },
               )

                // Draw Rule
                val dividerColor = sectionFrontTheme?.dividerLine?.color?.let{Util().stringToColor(it)} ?: LocalCustomColorPalette.current.dividerColor

                //Rule
                Spacer(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height((sectionFrontTheme?.dividerLine?.borderHeight?: 3).dp)
                        .padding(horizontal = 16.dp)
                        .background(dividerColor)
                )
        }
    } else if (cardToDraw.cardType == "LargeVideoCard") {

        // For a missing video nothing is drawn except the divider that follows.
        cardToDraw.articleCards.getOrNull(0)?.apply {
            // The 24 dp gap above the video is left out only for the first item of the list.
            if(index > 0) {
                Spacer(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(24.dp)
                )
            }

            val article = this

            // Taps on the card body go to an empty handler, and bookmarks go through bookMarkVideo
            // rather than bookmarkArticle.
            LargeVideoCard(
                card = article,
                viewModel,
                handleCardOnClick = {},
                handleCardAudioClick = {
                    viewModel.pressedAudio(it)
                },
                handleCardShareClick = {
                    viewModel.pressedShare(it, context)

                },
                handleCardBookmarkClick = { video, cancelBookmarkAction ->
                    bookMarkVideo(video, snackbarHostState, coroutineScope, viewModel, cancelBookmarkAction)
                },
                )
        }

        // Draw Rule
        val dividerColor = sectionFrontTheme?.dividerLine?.color?.let{Util().stringToColor(it)} ?: LocalCustomColorPalette.current.dividerColor

        //Rule
        Spacer(
            modifier = Modifier
                .fillMaxWidth()
                .height((sectionFrontTheme?.dividerLine?.borderHeight?: 3).dp)
                .padding(horizontal = 16.dp)
                .background(dividerColor)
        )

    } else if (cardToDraw.cardType == "Advert") {

        // Nothing is drawn, divider included, when the first article is missing.
        cardToDraw.articleCards.getOrNull(0)?.apply {
            // The ad and its divider show only while the config check passes for this index and
            // showAd is still true. The advert's callback sets showAd to false, so the slot
            // collapses and stays hidden for as long as this item keeps its remembered state.
            if (adsVM.hasValidAdConfig(
                    context,
                    articleCardData = this,
                    index
                ) && showAd.value
            ) {

            AdvertCard(
                articleCardData = this,
                viewModel = viewModel,
                context,
                {},
                index,
                adsVM,
                callback = {
                    showAd.value = false
                }
            )
            val dividerColor =
                sectionFrontTheme?.dividerLine?.color?.let { Util().stringToColor(it) }
                    ?: LocalCustomColorPalette.current.dividerColor

            //Rule
            Spacer(
                modifier = Modifier
                    .fillMaxWidth()
                    .height((sectionFrontTheme?.dividerLine?.borderHeight ?: 3).dp)
                    .padding(horizontal = 16.dp)
                    .background(dividerColor)
            )
            }
        }
    } else if (cardToDraw.cardType == "AuthorArticleCard") {
        // The bookmark handler ignores the card the callback passes and bookmarks this article
        // instead; no divider follows this type.
        cardToDraw.articleCards.getOrNull(0)?.apply {
            AuthorArticleCard(context, this.sectionName, this, viewModel, nonArticleCount, handleCardBookmarkClick = { card, cancelBookmarkAction ->
                bookmarkArticle(this, snackbarHostState, coroutineScope, viewModel, cancelBookmarkAction)
            })
        }

    }
    else if (cardToDraw.cardType == "LongAuthorArticleCard") {
        val article = cardToDraw.articleCards.getOrNull(0)

        LongAuthorArticleCard(
            articleCardData = article,
            handleCardOnClick = {
                viewModel.selectArticle(article?.uniqueId ?: "", "", article?.articleFeedGuid ?: "", (article?.itemIndex ?: 0) - nonArticleCount, article?.sectionName ?: sectionName, article?.category, article)
            },
            handleCardAudioClick = {
                viewModel.pressedAudio(it)
            },
            handleCardShareClick = {
                viewModel.pressedShare(it, context)
            },
            handleCardBookmarkClick = { card, cancelBookmarkAction ->
                if(article != null){
                    // The null check guards the handler, and the callback's own card argument is
                    // not used.
                    bookmarkArticle(article, snackbarHostState, coroutineScope, viewModel, cancelBookmarkAction)
                }
            },
            )

        val dividerColor = sectionFrontTheme?.dividerLine?.color?.let{Util().stringToColor(it)} ?: LocalCustomColorPalette.current.dividerColor

        //Rule
        Spacer(
            modifier = Modifier
                .fillMaxWidth()
                .height((sectionFrontTheme?.dividerLine?.borderHeight?: 3).dp)
                .padding(horizontal = 16.dp)
                .background(dividerColor)
        )
    } else if (cardToDraw.cardType == "AuthorFocusedLongArticleCard") {
        val article = cardToDraw.articleCards.getOrNull(0)


        val nextPageCard =
            viewModel.getPageCacheItem(guid, index + 1)
        // Example: two AuthorFocusedLongArticleCards in a row get no gap between them, and the
        // second gets a gap only if a different card follows.
        val hasMarginAtBottomOfCard =
            (nextPageCard != null && nextPageCard.cardType != "AuthorFocusedLongArticleCard")

        LongAuthorFocusedLongArticleCard(
            articleCardData = article,
            handleCardOnClick = {
                viewModel.selectArticle(article?.uniqueId ?: "", "", article?.articleFeedGuid ?: "", (article?.itemIndex ?: 0) - nonArticleCount, article?.sectionName ?: sectionName, article?.category, article)
            },
            handleCardAudioClick = {
                viewModel.pressedAudio(it)
            },
            handleCardShareClick = {
                viewModel.pressedShare(it, context)
            },
            handleCardBookmarkClick = { card, cancelBookmarkAction ->
                bookmarkArticle(
                    card, snackbarHostState, coroutineScope, viewModel, cancelBookmarkAction
                )
            },
            )

        val dividerColor = sectionFrontTheme?.dividerLine?.color?.let{Util().stringToColor(it)} ?: LocalCustomColorPalette.current.dividerColor

        //Rule
        Spacer(
            modifier = Modifier
                .fillMaxWidth()
                .height((sectionFrontTheme?.dividerLine?.borderHeight?: 3).dp)
                .padding(horizontal = 16.dp)
                .background(dividerColor)
        )

        // If the next card is not an author focused long article card, add a margin at the bottom
        if (hasMarginAtBottomOfCard) {
            Spacer(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(24.dp)
            )
        }
    } else if (cardToDraw.cardType == "SectionColumn") {

        // Drawn only when an article exists; no divider follows this type.
        cardToDraw.articleCards.getOrNull(0)?.apply {
            val article = this

            SectionColumnCard(viewModel = viewModel,
                article = article,
                handleCardAction = {

                    viewModel.trackMoreArticlesClicked(pager?.currentPage)

                    coroutineScope.launch {
                        // When no page matches the guid, only the more-articles click is tracked
                        // and the pager stays where it is.
                        val page = viewModel.getPageFromDataItemGuid(it)
                        if (page != null) {
                            viewModel.trackHomePageUseAnalyticsUid(page.dataItem?.guid ?: " ")
                            viewModel.trackLandedOnFeedScreen(page.dataItem?.guid)
                            // The pager is scrolled to the index the view model gives for that
                            // page's guid; when pager is null the scroll is skipped.
                            pager?.animateScrollToPage(viewModel.getPageIndexFromGuid(page.dataItem?.guid ?: " "))
                        }
                    }
                    },
                handleCardAudioClick = {
                    viewModel.pressedAudio(it)
                },
                handleCardBookmarkClick = { card, cancelBookmarkAction ->
                    bookmarkArticle( card, snackbarHostState, coroutineScope, viewModel, cancelBookmarkAction = cancelBookmarkAction)
                                         }
            )
        }

    } else if (cardToDraw.cardType == "SectionRow") {

        cardToDraw.articleCards.getOrNull(0)?.apply {
            val article = this
            SectionRowCard(viewModel = viewModel,
                snackbarHostState = snackbarHostState,
                article = article,
                handleCardAction = { feedGuid, sectionName ->

                    viewModel.trackMoreArticlesClicked(pager?.currentPage)

                    if (sectionName.contains("Best Of")) {
                        // A section name containing "Best Of", matched case-sensitively, opens the
                        // feed screen through navigateToScreen instead of paging; the route is
                        // built from the article's section feedGuid.
                        navigateToScreen(Screens.FeedScreen.route + "/" + article.cardInfo?.section?.feedGuid+ " /Best of")
                    } else {
                        coroutineScope.launch {
                            // Otherwise the same page lookup, tracking and scroll run as for
                            // SectionColumn.
                            val page = viewModel.getPageFromDataItemGuid(feedGuid)
                            if (page != null) {
                                viewModel.trackHomePageUseAnalyticsUid(page.dataItem?.guid ?: " ")
                                viewModel.trackLandedOnFeedScreen(page.dataItem?.guid)
                                pager?.animateScrollToPage(viewModel.getPageIndexFromGuid(page.dataItem?.guid ?: " "))
                            }
                        }
                    } },
                handleCardAudioClick = {
                    viewModel.pressedAudio(it)
                },
                handleCardBookmarkClick = { card, cancelBookmarkAction ->
                    bookmarkArticle( card, snackbarHostState, coroutineScope, viewModel, cancelBookmarkAction = cancelBookmarkAction)
                }
            )
        }
    } else if (cardToDraw.cardType == "SectionGrid") {

        cardToDraw.articleCards.getOrNull(0)?.apply {
            val article = this
            // The index is always 0 and the action's first argument is ignored; only the guid
            // picks the page.
            SectionGridCard(viewModel = viewModel,
                article = article,
                index = 0,
                handleCardAction = { _, guid ->

                    viewModel.trackMoreArticlesClicked(pager?.currentPage)

                    coroutineScope.launch {
                        val page = viewModel.getPageFromDataItemGuid(guid)
                        if (page != null) {
                            viewModel.trackHomePageUseAnalyticsUid(page.dataItem?.guid ?: " ")
                            viewModel.trackLandedOnFeedScreen(page.dataItem?.guid)
                            pager?.animateScrollToPage(viewModel.getPageIndexFromGuid(page.dataItem?.guid ?: " "))
                        }
                    } },
                handleCardAudioClick = {
                    viewModel.pressedAudio(it)
                },
                handleCardBookmarkClick = { card, cancelBookmarkAction ->
                    bookmarkArticle( card, snackbarHostState, coroutineScope, viewModel, cancelBookmarkAction = cancelBookmarkAction)
                }
            )

            // A fixed 24 dp gap always follows a grid, and no divider is drawn.
            Spacer(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(24.dp)
            )
        }
    }else if (cardToDraw.cardType == "SectionColumnAuthor") {
        cardToDraw.articleCards.getOrNull(0)?.apply {
            val article = this
            val feedGuid = article.cardInfo?.section?.feedGuid ?: ""
            // The whole card, gap included, is left out when the view model does not report its
            // section.
            if (viewModel.hasSection(feedGuid)) {
                //Check if next card has margin or not.
                val nextPageCard = viewModel.getPageCacheItem(guid, index + 1)
                // Same run rule: a gap comes only after the last of consecutive
                // SectionColumnAuthor cards, and none comes at the end of the list.
                val hasMarginAtBottomOfCard = (nextPageCard != null && nextPageCard.cardType != "SectionColumnAuthor")

                SectionColumnAuthorCard(viewModel = viewModel,
                    article = article,
                    handleCardAction = {
                        viewModel.trackMoreArticlesClicked(pager?.currentPage)
                        coroutineScope.launch {
                                val page = viewModel.getPageFromDataItemGuid(it)
                                if (page != null) {
                                    viewModel.trackHomePageUseAnalyticsUid(page.dataItem?.guid?: " ")
                                    viewModel.trackLandedOnFeedScreen(page.dataItem?.guid)
                                    pager?.animateScrollToPage(viewModel.getPageIndexFromGuid(page.dataItem?.guid?: " "))
                                }
                            }
                                     },
                    handleCardAudioClick = {
                        viewModel.pressedAudio(it)
                                           },
                    handleCardBookmarkClick = { card, cancelBookmarkAction ->
                        bookmarkArticle(card, snackbarHostState, coroutineScope, viewModel, cancelBookmarkAction = cancelBookmarkAction)
                    }
                )

                if (hasMarginAtBottomOfCard) {
                    Spacer(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(24.dp)
                    )
                }
            }
        }
    } else if (cardToDraw.cardType == "WebviewCard") {
        // The type string here is "WebviewCard" with exactly that casing; no divider or gap is
        // added.
        cardToDraw.articleCards.getOrNull(0)?.apply {
            WebViewCard(this)
        }
    }
}

/**
 * Toggles a bookmark first and then offers an undo. The snackbar text depends on the state before
 * the toggle; if showSnackbar reports ActionPerformed, the caller's cancelBookmarkAction runs and
 * the same toggle is applied again to restore the earlier state.
 */
fun bookmarkArticle(
    card: ArticleCardData,
    snackbarHostState: SnackbarHostState?,
    coroutineScope: CoroutineScope,
    viewModel: LiveScreenViewModel,
    cancelBookmarkAction: () -> Unit
) {
    // Read before the toggle, so true means this call removes the bookmark and picks the deleting
    // message. Example: an unbookmarked card gives false and the bookmarked message.
    val bookmarkRemoved = card.isBookmarked
    // The change is made at once, before any snackbar, so it stands even when no snackbar can be
    // shown.
    viewModel.changeArticleBookmarkStatus(card, "ARTICLE")
    // The launch returns at once. showSnackbar suspends in this scope until the snackbar is
    // dismissed or its action is taken, and a null host skips the wait entirely.
    coroutineScope.launch {
        // A missing translation gives null, and then no snackbar is shown and no undo is possible.
        val snackBarText = if (bookmarkRemoved) TranslateString.getTranslation("deletingArticleBookmark") else TranslateString.getTranslation("articleBookmarked")
        // Taking the snackbar action reverts the bookmark change
        if (snackBarText != null && snackbarHostState?.showSnackbar(snackBarText) == SnackbarResult.ActionPerformed) {
            // The caller's undo runs first, then the view model toggles the bookmark back.
            cancelBookmarkAction()
            viewModel.changeArticleBookmarkStatus(card, "ARTICLE")
        }
    }
}

/**
 * Same toggle-then-undo flow as bookmarkArticle with the VIDEO type. The add message is a fixed
 * English string rather than a translation, so only the removal message can be null.
 */
fun bookMarkVideo(
    card: ArticleCardData,
    snackbarHostState: SnackbarHostState?,
    coroutineScope: CoroutineScope,
    viewModel: LiveScreenViewModel,
    cancelBookmarkAction: () -> Unit
) {
    // As in bookmarkArticle, this is read before the toggle to choose the message.
    val bookmarkRemoved = card.isBookmarked
    viewModel.changeArticleBookmarkStatus(card, "VIDEO")
    coroutineScope.launch {
        val snackBarText = if (bookmarkRemoved) TranslateString.getTranslation("deletingPuzzleBookmark") else "Bookmarking Video"
        // Taking the snackbar action reverts the bookmark change
        if (snackBarText != null && snackbarHostState?.showSnackbar(snackBarText) == SnackbarResult.ActionPerformed) {
            // Undo order matches bookmarkArticle: first the caller's action, then the second
            // toggle.
            cancelBookmarkAction()
            viewModel.changeArticleBookmarkStatus(card, "VIDEO")
        }
    }
}
