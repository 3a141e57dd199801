/*
 * Shows a feed's cards. FeedScreen puts a translated heading above FeedCards, which
 * CustomTabScreen also uses for each subtab. FeedCards creates a live-screen view model per feed
 * guid, asks it for the feed's articles, and passes its screen events to collectScreenEvents
 * together with selectedItem. It then draws the cards the view model caches under that guid
 * through HandleCards. Each card gets the number of non-article cards that come before it.
 */
package com.sollario.livesdk.screens.feed

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.sollario.livesdk.SollaRioSdk
import com.sollario.livesdk.appconfig.DataItem
import com.sollario.livesdk.data.model.nonArticleCardTypes
import com.sollario.livesdk.screens.livescreen.HandleCards
import com.sollario.livesdk.screens.livescreen.collectScreenEvents
import com.sollario.livesdk.ui.cards.EmptyArticleCard
import com.sollario.livesdk.util.translation.TranslateString

/** A feed on its own screen: its name, then its articles drawn as the live screen's cards. */
@Composable
fun FeedScreen(
    feedGuid: String,
    sectionName: String,
    selectedItem: (String, String, String, Int, Int, Int, String, String, Boolean) -> Unit,
    navigateToScreen: (String) -> Unit,
) {
    Column(Modifier.fillMaxSize()) {
        Text(
            text = TranslateString.getTranslation(sectionName) ?: sectionName,
            style = MaterialTheme.typography.titleLarge,
            modifier = Modifier.padding(16.dp)
        )
        FeedCards(feedGuid, sectionName, selectedItem, navigateToScreen)
    }
}

/** The cards of one feed, fetched through the live screen's view model; placeholders while loading. */
@Composable
fun FeedCards(
    feedGuid: String,
    sectionName: String,
    selectedItem: (String, String, String, Int, Int, Int, String, String, Boolean) -> Unit,
    navigateToScreen: (String) -> Unit,
) {
    val context = LocalContext.current
    // Widths over 600dp count as a tablet; the flag is passed to the fetch.
    val isTablet = LocalConfiguration.current.screenWidthDp > 600
    // A new view model is created only when the feed guid changes. Both effects below are keyed on
    // it, so they restart with it.
    val viewModel = remember(feedGuid) { SollaRioSdk.getSollaRioSdkContainer().liveScreenViewModelFactory.create() }
    val snackbarHostState = remember { SnackbarHostState() }
    // The page cache is LiveData holding a map keyed by feed guid; observing it recomposes this
    // function when a fetch stores cards.
    val pageCache = viewModel.mPageCacheLiveData.observeAsState()

    // Runs once per view model. The section is wrapped in a DataItem built from the name and guid,
    // and the call is flagged as the initial load.
    LaunchedEffect(viewModel) {
        viewModel.fetchArticlesForSubSection(
            DataItem(name = sectionName, feedguid = feedGuid), feedGuid, isTablet,
            isInitialLoad = true, context = context
        )
    }
    // Passes the view model's screen events, together with selectedItem, to collectScreenEvents
    // for as long as this view model is in use.
    LaunchedEffect(viewModel) {
        collectScreenEvents(viewModel, selectedItem)
    }

    val cards = pageCache.value?.get(feedGuid)
    // A null value (nothing cached yet) and an empty list both show a placeholder card.
    if (cards.isNullOrEmpty()) {
        Column { EmptyArticleCard() }
    } else {
        // For each card, how many non-article cards come before it.
        val nonArticleCounts = remember(cards) {
            // Worked example: for cards [article, non-article, article, non-article, article] the
            // counts are 0, 0, 1, 1, 2. A card's own type never counts toward its own value.
            var offset = 0
            cards.map { card ->
                val count = offset
                val cardInfo = card.articleCards.firstOrNull()?.cardInfo
                // A card counts as non-article when the phone or tablet card type of its first
                // article card is in nonArticleCardTypes.
                if (nonArticleCardTypes.contains(cardInfo?.cardPhone) || nonArticleCardTypes.contains(cardInfo?.cardTablet)) offset++
                count
            }
        }
        LazyColumn {
            itemsIndexed(cards) { index, card ->
                HandleCards(
                    cardToDraw = card,
                    index = index,
                    guid = feedGuid,
                    viewModel = viewModel,
                    context = context,
                    sectionName = sectionName,
                    pager = null,
                    snackbarHostState = snackbarHostState,
                    navigateToScreen = navigateToScreen,
                    nonArticleCount = nonArticleCounts[index]
                )
            }
        }
    }
    // The snackbar host shares snackbarHostState with HandleCards, so messages raised from the
    // cards show here.
    SnackbarHost(snackbarHostState)
}
