package com.sollario.livesdk.screens.livescreen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.sollario.livesdk.data.model.ArticleCardData
import com.sollario.livesdk.screens.play.VideoWebViewPool
import com.sollario.livesdk.ui.cards.EmptyArticleCard
import com.sollario.livesdk.ui.cards.EmptyVerticalSideBySide
import com.sollario.livesdk.ui.shared.AdViewModel
import com.sollario.livesdk.util.ComposableLifecycle
import com.sollario.livesdk.viewmodels.CardsToRender
import com.sollario.livesdk.viewmodels.LiveScreenViewModel
import com.sollario.utilities.NetworkUtils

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

    val (subSection, sectionName) = viewModel.getSectionAndSubSectionForPageIndex(page)
    val feedguid = subSection?.feedguid
    // A null or empty feedguid becomes "", which then serves as both the cache key and the effect
    // key.
    val subSectionGuid = if (!feedguid.isNullOrEmpty()) feedguid else ""
    var shouldRefreshOnResume by remember { mutableStateOf(false) }

    // Widths above 600dp are treated as tablet, which changes what is fetched and refreshed.
    val isTablet = screenWidthDp > 600.dp
    val pageCache by viewModel.mPageCacheLiveData.observeAsState()
    val isRefreshing by viewModel.isRefreshing.collectAsState()

    LaunchedEffect(subSectionGuid, pageCache) {
        val existingCards = pageCache?.get(subSectionGuid)
        // This effect re-runs on every pageCache change, so the fetch repeats as long as this
        // guid's entry stays empty.
        if (existingCards.isNullOrEmpty() && subSection != null) {
            viewModel.fetchArticlesForSubSection(subSection,subSectionGuid,isTablet, isInitialLoad = true, context = context)
        }
    }

    // Keeps the last non-empty card list for the current subsection guid
    val cachedCards = remember(subSectionGuid) { mutableStateOf<List<CardsToRender>?>(null) }
    val cardsToRenderState by derivedStateOf {
        val updated = pageCache?.get(subSectionGuid)
        // Writing back only non-empty lists means an empty or missing cache entry keeps showing
        // the previous cards for this guid instead of blanking the page.
        if (!updated.isNullOrEmpty()) cachedCards.value = updated
        cachedCards.value
    }

    val pullRefreshState = rememberPullRefreshState(
        refreshing = isRefreshing,
        onRefresh = {
            VideoWebViewPool.clearPool()
            if (subSection != null) {
                // A pull refresh forces a reload and is not silent, unlike the resume and
                // tab-switch refreshes.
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
                if (NetworkUtils.isConnected(context)) {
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
                // Cleared even when offline, so a resume refresh is tried at most once per pause.
                shouldRefreshOnResume = false
            }
        },
        onPause = {
            shouldRefreshOnResume = true
        }
    )

    // On subsection change and a flag is set
    LaunchedEffect(subSectionGuid, viewModel.appConfig) {
        // Skipped while a resume refresh is pending, so returning from a pause does not trigger a
        // second silent refresh here.
        if((!shouldRefreshOnResume) && NetworkUtils.isConnected(context)) {
            // A missing config or flag counts as no auto refresh on tab switch.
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
        if (!cardsToRenderState.isNullOrEmpty()) {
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
                val indices = mutableListOf<Int>()
                var offset = 0
                allCardsToRender?.forEach { cardToRender ->
                    indices.add(offset)
                    // The offset counts cards whose first item has a phone or tablet layout in the
                    // shift list. Each entry holds how many such cards come before it, so for
                    // Advert, article, SectionGrid, article the indices are 0, 1, 1, 2.
                    if(cardToRender.articleCards.isNotEmpty() && (cardsToShiftPosition.contains((cardToRender.articleCards.first() as? ArticleCardData)?.cardInfo?.cardPhone) || cardsToShiftPosition.contains((cardToRender.articleCards.first() as? ArticleCardData)?.cardInfo?.cardTablet))){
                        offset++
                    }

                }
                indices
            }
            LazyColumn() {
                // Items are keyed by position, so a changed list reuses item state by index, not
                // by card.
                itemsIndexed(allCardsToRender ?: emptyList(), key = { index, _ -> index }) { index, cardToRender ->
                    pageItem(index, cardToRender, nonArticleCardIndices, subSectionGuid, viewModel, context, sectionName, pager, snackbarHostState, navigateToScreen, adViewModel)
                }
            }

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
                // Placeholders are shown while no non-empty card list has been seen for this guid.
                EmptyArticleCard()
                EmptyVerticalSideBySide()
            }
        }
    }
}
