/*
 * Shows a list of articles as a horizontal pager in which each page renders its article's HTML in
 * a WebView, with a top action bar, snackbars and error screens. The screen composable fills a
 * shared view model from the navigation arguments and chooses a loading, pager or error layout
 * from the resource state. Events from the view model's shared flow are read by three separate
 * collectors: one for snackbars and reader mode, one for gallery navigation, and one inside the
 * pager for scrolling and commenting. Each page gets its HTML from the view model's per-page
 * cache. The page's WebView reports render, failure and unload states back to the app through
 * JavaScript alerts and bridge objects, while special URL hosts it tries to load become page,
 * gallery or article commands. A map from page index to WebView, shared by the pager and its
 * pages, lets a page change stop loads and lets disposal remove a page's view.
 */
package unnamed

import android.content.Context
import android.net.http.SslError
import android.os.Build
import android.util.Log
import android.view.MotionEvent
import android.webkit.JsResult
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.setValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.input.pointer.pointerInteropFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.net.toUri
import androidx.navigation.NavController
import com.sollario.livesdk.SollaRioSdk
import com.sollario.livesdk.R
import com.sollario.livesdk.article.ArticlesItem
import com.sollario.livesdk.enums.AccessLevelType
import com.sollario.livesdk.managers.entitlements.EntitlementsManager
import com.sollario.livesdk.presentation.Resource
import com.sollario.livesdk.presentation.ResourceError
import com.sollario.livesdk.presentation.ScreenEvents
import com.sollario.livesdk.screens.articleviewerscreen.FontSlider
import com.sollario.livesdk.ui.shared.CustomActionBar
import com.sollario.livesdk.ui.shared.DisplayErrorUI
import com.sollario.livesdk.util.AndroidWidgetInterface
import com.sollario.livesdk.util.HeadlineNormalizer
import com.sollario.livesdk.util.Util
import com.sollario.livesdk.util.translation.JavaScriptInterface
import com.sollario.livesdk.viewmodels.ArticleViewerViewModel
import com.sollario.reader_sdk.ReaderManagerInstance
import java.net.URLDecoder
import java.util.UUID

/**
 * Screen-level composable for one opening of the viewer. A null result from decoding sectionName
 * or category leaves that field as an empty string. The bookmark state shown in the bar comes from
 * dataItem, which the pager sets on each page change and the list observer below refreshes.
 * Gallery opening and going back are left to the caller's openGallery and navigateUp lambdas.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ArticleViewerScreen(uniqueId: String, articleContent: String, feedGuid: String, index: Int, section: Int, subSection: Int, sectionName: String, category: String, navigationType: String, navController: NavController, openGallery: (String?, String?) -> Unit, navigateUp: () -> Unit, fromBookmarks: Boolean = false) {
    // The view model is created once per screen. The fields below are reassigned from the
    // navigation arguments on every recomposition; the page index only when this opening starts.
    val model = remember { SollaRioSdk.sollaRioSdkContainer.articleViewerViewModelFactory.create() }
    model.articleContent = articleContent
    model.feedGuid = feedGuid
    // The saveable key is created once for this saved-state entry and restored after recreation,
    // so every call made for this entry passes the same key.
    model.open(rememberSaveable { UUID.randomUUID().toString() }, index)
    model.section = section
    model.subSection = subSection
    model.sectionName = Util.safeDecodeNavParam(sectionName) ?: ""
    model.category = Util.safeDecodeNavParam(category) ?: ""
    model.fromBookmarks = fromBookmarks

    val context = LocalContext.current
    
    // Use a mutable state that will trigger recompositions when changed
    val dataItem = remember { mutableStateOf<ArticlesItem?>(null) }
    
    // Add a refresh trigger to force recomposition
    val refreshTrigger = remember { mutableStateOf(0) }

    // mutableStateOf compares values structurally by default, so assigning dataItem a value equal
    // to the current one does not notify readers. Reading the counter inside the derivation makes
    // each increment re-run it. The result is true only when the current item exists and its
    // bookmarkStatus is exactly true; a null item or a null status gives false.
    val isBookmarked by remember {
        derivedStateOf { 
            refreshTrigger.value // Include refresh trigger to track changes
            dataItem.value?.bookmarkStatus == true 
        }
    }

    // Flipped by each ToggleReaderMode event. It drives the AnimatedVisibility around the top bar
    // in both the success and the error layouts.
    val showActionBar = remember { mutableStateOf(true) }

    val snackbarHostState = remember { SnackbarHostState() }

    // Keyed on a constant, so it starts once when the screen enters composition and is cancelled
    // when the screen leaves it.
    LaunchedEffect(true) {
        // The article list is populated before this collector starts waiting for events; a return
        // to this opening (from the gallery) keeps its list, its page and its HTML.
        if (model.articlesResource.value !is Resource.Success) model.populateArticlesList()
        // showSnackbar suspends until the snackbar is dismissed or times out, so while one is
        // showing this collector holds back later events, including ToggleReaderMode. Event types
        // not listed here are ignored by this collector.
        model.sharedFlow.collect { event ->
            if (event is ScreenEvents.ShowSnackbar) {
                snackbarHostState.showSnackbar(
                    message = event.message,
                    duration = SnackbarDuration.Short
                )
            } else if (event is ScreenEvents.ToggleReaderMode) {
                showActionBar.value = !showActionBar.value
            }
        }
    }

    // A separate coroutine, so gallery and back-stack events are still handled while the first
    // collector is suspended on a snackbar.
    LaunchedEffect(true) {
        model.sharedFlow.collect { event ->
            if (event is ScreenEvents.GoToGalleryScreen) {
                openGallery(event.imageList, event.headline)
            } else if (event is ScreenEvents.RemoveGalleryFromBackStack) {
                navController.navigatePopTo(ScreenRouteName.ARTICLEVIEWERSCREEN, inclusive = true)
            } else if (event is ScreenEvents.BookmarkStatusChanged) {
                // No action is taken here; the bookmark icon is refreshed by the list observer
                // below when the article list changes.
                Log.d("ArticleViewerScreen", "Received BookmarkStatusChanged event - dataItem already updated by bookmarkArticle function")
            }
        }
    }

    // Without an initial value this is null until the LiveData emits, which the observer below and
    // the Success branch both check for.
    val articles = model.articleList.observeAsState()

    // Starts as Loading, so the spinner shows until the view model publishes its first resource.
    val resource = model.articlesResource.observeAsState(Resource.Loading())

    // Restarts whenever the list or the resource changes and finds the shown article again in the
    // new list, so a bookmark change made through the view model reaches the icon. For example, if
    // the list is replaced with one holding the same article under a new uniqueID but with a
    // headline that HeadlineNormalizer counts as equal, the headline check still matches. The
    // first match in list order wins, and nothing happens while dataItem is still null.
    LaunchedEffect(articles.value, resource.value) {
        Log.d("ArticleViewerScreen", "LaunchedEffect triggered - articles.value changed")
        // Always update dataItem when articles change, regardless of resource state
        val articlesList = articles.value
        if (articlesList != null) {
            Log.d("ArticleViewerScreen", "Found ${articlesList.size} articles in list")
            dataItem.value?.let {
                Log.d("ArticleViewerScreen", "Looking for match for current item: ${it.headline} (bookmark: ${it.bookmarkStatus})")
                // Match on uniqueID or on the normalized headline
                val matchingArticle = articlesList.firstOrNull { article ->
                    val matchesId = article?.uniqueID == it.uniqueID
                    // An article whose id changed still matches when the normalized headlines are
                    // equal.
                    val matchesHeadline = HeadlineNormalizer.areEqual(article?.headline, it.headline)
                    matchesId || matchesHeadline
                }
                if (matchingArticle != null) {
                    Log.d("ArticleViewerScreen", "Found matching article: ${matchingArticle.headline} with bookmark status: ${matchingArticle.bookmarkStatus}")
                    
                    // Always update dataItem so the bookmark icon is refreshed
                    val oldBookmarkStatus = it.bookmarkStatus
                    val newBookmarkStatus = matchingArticle.bookmarkStatus
                    
                    Log.d("ArticleViewerScreen", "🔄 Force updating dataItem: bookmark status $oldBookmarkStatus → $newBookmarkStatus")
                    
                    // Try to detect cancel action by checking if bookmark status changed unexpectedly
                    if (it.bookmarkStatus == false && matchingArticle.bookmarkStatus == true) {
                        Log.d("ArticleViewerScreen", "🎯 CANCEL ACTION DETECTED: Restoring bookmark from false to true")
                    }
                    
                    // Always create a new object to ensure UI updates
                    // Try to use copy method if available, otherwise just use the object directly
                    val newArticle = try {
                        matchingArticle.copy()
                    } catch (e: Exception) {
                        Log.d("ArticleViewerScreen", "No copy method available, using direct reference")
                        matchingArticle
                    }
                    
                    // Assigning the matched item and bumping the counter together make
                    // isBookmarked recompute, even when the new item equals the old one.
                    dataItem.value = newArticle
                    // Increment refresh trigger to force recomposition
                    refreshTrigger.value = refreshTrigger.value + 1
                    Log.d("ArticleViewerScreen", "🔄 Updated dataItem and incremented refreshTrigger to ${refreshTrigger.value}")
                } else {
                    Log.d("ArticleViewerScreen", "No matching article found in updated list")
                }
            } ?: Log.d("ArticleViewerScreen", "dataItem is null, cannot update")
        } else {
            Log.d("ArticleViewerScreen", "articles.value is null")
        }
    }

    val lineColor = colorResource(R.color.ps_light_gray)

    val scrollBehavior = TopAppBarDefaults.enterAlwaysScrollBehavior()

    // The topBar slot is left empty; the bar is drawn inside the content column instead, so it can
    // be animated in and out by reader mode.
    Scaffold(
        topBar = {},
        snackbarHost = {
            SnackbarHost(snackbarHostState) { snackbarData ->
                Snackbar(
                    action = {
                        TextButton(
                            onClick = { snackbarHostState.currentSnackbarData?.dismiss() }
                        ) { Text("OK") }
                    },
                    shape = RoundedCornerShape(8.dp),
                    modifier = Modifier
                        .padding(12.dp)
                ) { Text(snackbarData.visuals.message) }
            }
        },
    ) { paddingValue ->
        when (val value = resource.value) {
            is Resource.Loading ->
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                    // Shown while the resource is Loading, whatever the article list holds.
                    CircularProgressIndicator(
                        modifier = Modifier
                            .align(Alignment.Center)
                    )
                }

            is Resource.Success -> {
                // A Success resource with a null or empty list draws nothing at all, not even the
                // top bar.
                if (!articles.value.isNullOrEmpty()) {
                    Column(modifier = Modifier.padding(paddingValue)) {

                        AnimatedVisibility(showActionBar.value) {
                            // The two conditions differ. With useTopNav false on a device below
                            // Android 12 (API 31), both the 48 dp colored block and the TopBar
                            // appear. With useTopNav false on API 31 or later, only the TopBar
                            // appears. With useTopNav true or null below API 31, only the TopBar
                            // appears. With useTopNav true or null on API 31 or later, neither
                            // appears.
                            if (model.appConfig?.app?.theme?.themesettings?.useTopNav == false && Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                                Box(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .height(48.dp)
                                        .background(lineColor)
                                )
                            }
                            if(model.appConfig?.app?.theme?.themesettings?.useTopNav == false || Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                                TopBar(
                                    isBookmarked = isBookmarked,
                                    item = dataItem.value,
                                    viewModel = model,
                                    color = lineColor,
                                    context = context,
                                    scrollBehavior = scrollBehavior,
                                    snackbarState = snackbarHostState,
                                    pressedBack = navigateUp
                                )
                            }
                        }

                        // The callback runs for the initial page and for every later page change,
                        // and keeps dataItem pointing at the visible article.
                        ArticlePager(
                            uniqueId = uniqueId,
                            navigationType = navigationType,
                            viewModel = model,
                            articles = articles,
                            values = paddingValue,
                            navController = navController,
                            pageChanged = { page ->
                                model.handlePageChange(
                                    page
                                )
                                Log.d("ArticleViewerScreen", "Page changed to: $page")
                                if (model.articleList.value != null && page < model.articleList.value!!.size) {
                                    Log.d("ArticleViewerScreen", "Setting dataItem to index $page from ${model.articleList.value!!.size} articles")
                                    
                                    // Update dataItem without forcing a refresh
                                    val newDataItem = model.articleList.value!![page]
                                    // For example, swiping to page 3 of a 5-item list sets
                                    // dataItem to articleList[3]. An index at or past the list
                                    // size leaves dataItem unchanged and only logs a warning.
                                    dataItem.value = newDataItem
                                    
                                    newDataItem?.let {
                                        Log.d("ArticleViewerScreen", "🔄 New article at index $page: ${it.headline} (bookmark status: ${it.bookmarkStatus})")
                                        Log.d("ArticleViewerScreen", "Current refresh trigger: ${refreshTrigger.value}")
                                    }
                                } else {
                                    Log.w("ArticleViewerScreen", "Cannot set dataItem - articles.value is ${model.articleList.value?.size ?: "null"} and page index is $page")
                                }
                            },
                        )
                    }
                }
            }

            is Resource.Error -> {
                // Only UNKNOWN_ERROR fills these: an image taken from a string resource plus an
                // empty headline and message. Any other error type passes null for all three.
                var errorImage: String? = null
                var errorHeadline: String? = null
                var errorMessage: String? = null
                when (value.errorType) {
                    ResourceError.UNKNOWN_ERROR -> {
                        errorImage = stringResource(R.string.error_unknown)
                        errorHeadline = ""
                        errorMessage = ""
                    }

                    else -> {}
                }
                // Repeats the success layout's bar logic, so back navigation and the bar's actions
                // stay reachable on the error screen.
                Column(modifier = Modifier.padding(paddingValue)) {
                    AnimatedVisibility(showActionBar.value) {
                        if (model.appConfig?.app?.theme?.themesettings?.useTopNav == false && Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(48.dp)
                                    .background(lineColor)
                            )
                        }
                        if (model.appConfig?.app?.theme?.themesettings?.useTopNav == false || Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                            TopBar(
                                isBookmarked = isBookmarked,
                                item = dataItem.value,
                                viewModel = model,
                                color = lineColor,
                                context = context,
                                scrollBehavior = scrollBehavior,
                                snackbarState = snackbarHostState,
                                pressedBack = navigateUp
                            )
                        }
                    }
                    // The secondary font is used only when the config says true; a missing config
                    // or a missing setting means false.
                    DisplayErrorUI(errorImageURL = errorImage,
                        errorHeadline = errorHeadline,
                        errorMessage = errorMessage,
                        useSecondaryFont = model.appConfig?.app?.theme?.themesettings?.useSecondaryFont == true
                    )
                }
            }

            else -> {}
        }
    }
}

/**
 * Action bar with a divider and font slider below it. hasAccess is true for content that
 * EntitlementsManager rates FREE. Otherwise it is true when the reader's security manager reports
 * a login or a subscription. With no reader manager instance it is false. For example, paid
 * content viewed by a logged-out user with no subscription gets false.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TopBar(
    isBookmarked: Boolean,
    item: ArticlesItem?,
    viewModel: ArticleViewerViewModel,
    color: Color,
    context: Context,
    scrollBehavior: TopAppBarScrollBehavior,
    snackbarState: SnackbarHostState,
    pressedBack: () -> Unit
) {
    val localContext = LocalContext.current
    Box(contentAlignment = Alignment.TopCenter) {
        Column() {

            val hasAccess = when {
                EntitlementsManager.checkEntitlements(item?.contentAccessLevel) == AccessLevelType.AccessLevel.FREE -> true
                else -> ReaderManagerInstance.getInstance()?.securityManager?.let {
                    it.isLoggedIn || it.hasSubscription()
                } ?: false
            }

            // useTopNav is always false here. isLoadArticleUrl is true only when an item exists
            // and its own flag is false; a null item gives false.
            CustomActionBar(
                useTopNav = false,
                bookmarkToggle = isBookmarked,
                hasAccess = hasAccess,
                isLoadArticleUrl = item?.isLoadArticleUrl == false,
                pressedBack = pressedBack,
                pressedAudio = { viewModel.pressedAudio(item) },
                pressedShare = {
                    item?.let {
                        // The share event is tracked before the share action runs; with no current
                        // item neither happens.
                        viewModel.trackArticleShareEvent(it)
                        viewModel.pressedShare(it, localContext)
                    }
                },
                pressedAaa = { viewModel.showSlider = viewModel.showSlider.not() },
                pressedBookmark = { _ ->
                    item?.let {
                        // The boolean passed by the bar is ignored; the view model receives the
                        // item, and the screen's list observer refreshes the icon after the list
                        // changes.
                        viewModel.trackArticleBookmarkEvent(it)
                        viewModel.bookmarkArticle(it)
                    }
                },
                scrollBehavior = scrollBehavior,
                hasCommentingFeature = viewModel.hasCommenting(),
                pressedCommenting = {
                    viewModel.handleCommentingPressed(localContext)
                }
            )
            // A 2 dp divider in the screen's line color separates the bar from the slider.
            Spacer(
                modifier = Modifier
                    .height(2.dp)
                    .fillMaxWidth()
                    .background(color)
            )
            FontSlider(viewModel)
        }
    }
}

/**
 * Pager over the article list. The starting page is the first article whose uniqueID or shareLink
 * equals the decoded uniqueId. An empty id, a null list or no match falls back to
 * viewModel.pageIndex. For example, an id matching the item at position 2 of 5 starts on page 2.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun ArticlePager(uniqueId: String,
                 navigationType: String,
                 viewModel: ArticleViewerViewModel,
                 articles: State<List<ArticlesItem?>?>,
                 values: PaddingValues,
                 navController: NavController,
                 pageChanged: (Int) -> Unit) {
    // Remembered across recompositions and shared with every page: each page's WebView is added by
    // its factory and removed when the page is disposed.
    val webViewMap = remember { mutableMapOf<Int, WebView?>() }

    // URLDecoder turns '+' into a space and decodes percent escapes; a malformed escape makes it
    // throw IllegalArgumentException.
    val decodedArticleId = URLDecoder.decode(uniqueId, "UTF-8")

    val matchIndex = viewModel.articleList.value?.indexOfFirst {
        decodedArticleId.isNotEmpty() &&
                (it?.uniqueID == decodedArticleId || it?.shareLink == decodedArticleId)
    }?.takeIf { it != -1 }

    val startIndex = matchIndex ?: viewModel.pageIndex

    // The count lambda is read again on each use, so the page count follows the current list.
    // rememberPagerState applies initialPage only when the state is first created, so a later
    // change of startIndex does not move the pager.
    val pagerState = rememberPagerState(pageCount = { articles.value!!.size },
        initialPage = startIndex)

    // The third collector on the same flow; it handles only page scrolling and comment navigation.
    LaunchedEffect(key1 = true) {
        viewModel.sharedFlow.collect { event ->
            if (event is ScreenEvents.ScrollToPage) {
                // The scroll changes currentPage, and the page-change flow below then runs its
                // usual handling for the new page.
                pagerState.animateScrollToPage(event.page)
            } else if (event is ScreenEvents.AddCommentClicked) {
                // The article id is URI-encoded so that it fits into a single route segment.
                navController.navigate(route = "${ScreenRouteName.COMMENTING}/${WebViewNavArgs.KEY_ARTICLE_ID}=${Util.encodeURIComponent(event.articleId)}")
            }
        }
    }

    // snapshotFlow emits the current page once at start and again on each distinct change, so the
    // handling below also runs for the starting page.
    LaunchedEffect(pagerState) {
        snapshotFlow { pagerState.currentPage }.collect { page ->
            if (articles.value?.size ?: 0 > 0) {
                // Every WebView in the map, the new page's included, gets stopLoading before the
                // page change is reported.
                webViewMap[page]?.stopLoading()

                (0..(articles.value?.size ?: 0)).forEach { key ->
                    if (key != page) {
                        webViewMap[key]?.stopLoading()
                    }
                }

                // Runs before the analytics and image-spec work below, so the screen's dataItem is
                // updated first.
                pageChanged(page)

                val articlesList = viewModel.articleList.value!!
                if(articlesList.size > page) {

                    // The analytics payload is tagged "article_search" only when navigationType is
                    // exactly "search"; any other value is tagged "article_library".
                    viewModel.additionalDataForAnalytics = DatasourceFactory.startFetchAdditionalDataForAnalytics(articlesList[page], viewModel.feedGuid)
                    AnalyticsPayloadManagerViewModel.sendArticleAnalytics(articlesList[page], if (navigationType == "search") "article_search" else "article_library", page)

                    Log.d("ArticlePager", "ON PAGE CHANGE")
                    // Fetch image specs for the new page only if permission feature is enabled
                    if (ReaderManagerInstance.getInstance()?.hasPermission("permission_image_specs_enabled") == true) {
                        // Runs only when the reader manager exists and grants the permission;
                        // otherwise no specs are fetched for the page.
                        viewModel.getImageSpecs(page, articlesList[page])
                    }
                }
            }
        }
    }


    // The touch filter returns false, so it never consumes the event and the pager still gets
    // swipes and taps. Its only effect is hiding the font slider on each touch-down.
    HorizontalPager(state = pagerState,
            modifier = Modifier
        .pointerInteropFilter( onTouchEvent = {when {
             it.action == MotionEvent.ACTION_DOWN -> {
                Log.v("TAPTAG", "Pressed")
                viewModel.showSlider = false
            }
            }

           false
        }).fillMaxSize().padding(0.dp)){ page ->
                LazyColumn(modifier = Modifier.fillMaxSize()) {
                    // Guards against a page index that the list no longer covers, leaving an empty
                    // column for that page.
                    if (page < (articles.value?.size ?: 0)) {
                        item { ArticlePage(viewModel, page, webViewMap) }
                    }
                }
    }
}

/**
 * Renders one page from the view model's per-page HTML cache. A null entry draws nothing. The
 * NO_INTERNET and UNKNOWN_ERROR sentinels show error screens. Any other string is handed to the
 * WebView.
 */
@Composable
fun ArticlePage(viewModel: ArticleViewerViewModel, page: Int, webViewMap: MutableMap<Int, WebView?>) {
    val context = LocalContext.current
    val html = viewModel.htmlCache[page]
    val articleFontSize = remember { mutableFloatStateOf(10f) }

    // Determine template theme based on dark mode
    val templateThemeValue = if (isSystemInDarkTheme()) "ps-dark-mode" else ""

    // Fetch the HTML if it isn't cached or the last fetch had no connection
    LaunchedEffect(key1 = true) {
        // Keyed on a constant, so the check runs when the page enters composition, for example
        // when it is swiped into view, and not on later recompositions. A cached NO_INTERNET
        // result is fetched again at that point.
        if (html == null || html == ArticleViewerViewModel.NO_INTERNET) {
            // The dark-mode template value is passed along so that the fetched HTML is built for
            // the current system theme.
            viewModel.fetchHTML(page, context = context, templateThemeValue = templateThemeValue)
            Log.d("ArticlePage", "fetchHTML called for page $page")
        }
    }

    if (html != null) {

        Box(modifier = Modifier.fillMaxSize()) {

            if (html == ArticleViewerViewModel.NO_INTERNET) {
                DisplayErrorUI(
                    useSecondaryFont = viewModel.appConfig?.app?.theme?.themesettings?.useSecondaryFont == true
                )
            } else if (html == ArticleViewerViewModel.UNKNOWN_ERROR) {
                DisplayErrorUI(errorImageURL = stringResource(R.string.error_unknown), errorHeadline = "", errorMessage = "",
                    useSecondaryFont = viewModel.appConfig?.app?.theme?.themesettings?.useSecondaryFont == true)
            } else {

                // Without a configured base URL, relative references in the HTML resolve against
                // the app's Android resources.
                RememberWebView(viewModel, viewModel.appConfig?.app?.articlebaseurl ?: "file:///android_res/", html, articleFontSize.floatValue, page, webViewMap)
            }
        }
    }
}

/**
 * Hosts one page's WebView. The AndroidView factory builds and configures it once, registers it in
 * the shared map under its page, and loads the HTML. A slider-keyed effect pushes the font
 * multiplier into the page, and the disposal effect stops and destroys the view when the page
 * leaves composition.
 */
@Composable
fun RememberWebView(viewModel: ArticleViewerViewModel, baseurl: String, html: String, articleFontSize: Float, page: Int, webViewMap: MutableMap<Int, WebView?>) {
    val context = LocalContext.current
    
    // Cache the html content
    val htmlState = remember { WebViewState(html) }
    
    // Store WebView reference for proper disposal
    var webViewRef: WebView? = null

    // Slider positions 6, 9, 12 and 15 map to multipliers 1.25, 1.5, 1.75 and 2.0. Any other
    // value, including positions in between, gives 1.0. For example, position 9f sends
    // multiplyFontSize(1.5). The comparison uses exact float equality. Kept across
    // recompositions, so the page's client always reads the latest size.
    var fontSize by remember { mutableFloatStateOf(if (viewModel.sliderPosition == 15f) {
        2.0f
    } else if (viewModel.sliderPosition == 12f) {
        1.75f
    } else if (viewModel.sliderPosition == 9f) {
        1.5f
    } else if (viewModel.sliderPosition == 6f) {
        1.25f
    } else {
        1.0f
    }) }
    
    // Proper cleanup using DisposableEffect
    DisposableEffect(key1 = Unit) {
        // Runs when the page leaves composition, for example when the pager drops it. The view is
        // stopped before it is destroyed. The map entry for the page is removed, and a different
        // view found under that key is destroyed too. Any exception during cleanup goes to the
        // crash reporter instead of propagating.
        onDispose {
            try {
                // Clear all state
                htmlState.clear()
                // This height lives in the shared view model, so disposing any page clears it for
                // all pages.
                viewModel.webViewPageHeightInt = null
                // Destroy and remove the WebView instance when the composable is disposed
                webViewRef?.let { webView ->
                    webView.stopLoading()
                    webView.destroy()
                    // Remove from web view map
                    webViewMap.remove(page)?.let { view ->
                        // Destroy any other WebView instance that might be in the map for this page
                        if (view != webView) {
                            view.destroy()
                        }
                    }
                }
            } catch (e: Exception) {
                ReaderManagerInstance.getInstance()?.crashReporter?.reportCrash(e,"Error during WebView cleanup:")
            }
        }

    }

    // Runs when the page enters composition and again on each slider change. It stores the size,
    // recomputes the multiplier and calls the page's multiplyFontSize with it. For example, moving
    // the slider to 12 runs javascript:multiplyFontSize(1.75).
    LaunchedEffect(key1 = viewModel.sliderPosition) {
        viewModel.storeTextSizeValue()

        fontSize = if (viewModel.sliderPosition == 15f) {
            2.0f
        } else if (viewModel.sliderPosition == 12f) {
            1.75f
        } else if (viewModel.sliderPosition == 9f) {
            1.5f
        } else if (viewModel.sliderPosition == 6f) {
            1.25f
        } else {
            1.0f
        }
        // A javascript: URL runs the script in the currently loaded document instead of navigating
        // away from it.
        webViewRef?.loadUrl("javascript:multiplyFontSize($fontSize)")
    }

    AndroidView(
        factory = { ctx ->
            val webView = WebView(ctx)
            webViewRef = webView

            // Update the WebViews map
            webViewMap[page] = webView

            var firstLoad = false

            webView.webChromeClient = object : WebChromeClient() {
                // The page reports its state through alert() calls. Confirming the result right
                // away and returning true means no dialog is shown and the page's alert call
                // returns. Until the page sends "pageDidRender", messages are read as status
                // signals. After that, every alert only updates the stored page height, since font
                // changes can change it.
                override fun onJsAlert(
                    view: WebView?, url: String?, message: String?, result: JsResult?
                ): Boolean {
                        result?.confirm()
                        var showError = false
                    if(!firstLoad){
                        // Before the first render, a missing network marks the alert as an error
                        // whatever the message says.
                        if (viewModel.isNetworkAvailable(ctx)==false) {
                            showError = true
                        }
                        when (message) {
                            "pageWillUnload" -> {
                                // The finish-reading alert is toggled only for the "Continue
                                // Reading" section. Every unload also refreshes the home-screen
                                // widget and is reported as an error.
                                if (viewModel.sectionName == "Continue Reading") {
                                    viewModel.showFinishReadingSectionAlert =
                                        viewModel.showFinishReadingSectionAlert.not()
                                }
                                viewModel.updateHomeScreenWidget()
                                showError = true
                            }

                            "pageLoadFailedPLW", "pageDidFail" -> {
                                showError = true
                            }

                            "pageDidRender" -> {
                                // Set only on this path. From the next alert on, this WebView
                                // takes the later-load branch below.
                                firstLoad = true
                                viewModel.updateWebViewPageHeight()
                            }

                            else -> {
                                // The literal string "null" is skipped; any other unrecognized
                                // message triggers a height update.
                                if (message != "null") {
                                    viewModel.updateWebViewPageHeight()
                                }
                            }
                        }
                    } else {
                        // Update the web view height on each later load, as font changes can alter it
                        when (message) {
                            "pageDidRender" -> {
                                viewModel.updateWebViewPageHeight()
                            }

                            else -> {
                                viewModel.updateWebViewPageHeight()
                            }
                        }
                    }
                    if (showError){
                        // The raw alert message, possibly null, is what gets reported.
                        viewModel.sendSettlotError(message)
                    }

                    return true
                }
            }

            webView.webViewClient = object : WebViewClient(), EntitlementManagerMethodInterface {
                // Runs three scripts on each finished load. The first reads layout positions of
                // the article and its rail elements, and its result is not used. The second
                // reapplies the current font multiplier. The third passes a viewport height to
                // checkImagesToZoom, taken from checkMobileD5Height and converted with toInt; a
                // null or zero value becomes 2000.
                override fun onPageFinished(view: WebView?, url: String?) {
                    var viewHeight = viewModel.checkMobileD5Height?.toInt()
                    if(viewHeight==null || viewHeight==0)
                        viewHeight = 2000

                    view?.evaluateJavascript(
                        "(function() { return [document.querySelector('article')?.getBoundingClientRect().top, document.querySelector('article')?.getBoundingClientRect().y, document.getElementsByClassName('articlerail')[0]?.getBoundingClientRect().y, document.getElementsByClassName('articlerailbreaker')[0]?.getBoundingClientRect().y, document.getElementsByClassName('articlerail')[1]?.getBoundingClientRect().y, document.getElementsByClassName('articlerailbreaker')[1]?.getBoundingClientRect().y]; })();"
                    ) { value ->
                        // Handle the evaluated value if needed
                    }

                    view?.evaluateJavascript(
                        "javascript:multiplyFontSize($fontSize);"
                    ) { value ->
                        // Handle the evaluated value if needed
                    }

                    view?.evaluateJavascript(
                        "javascript:checkImagesToZoom($viewHeight);"
                    ) { value ->
                        // Handle the evaluated value if needed
                    }

                }

                override fun onPageStarted(
                    view: WebView?, url: String?, favicon: android.graphics.Bitmap?
                ) {
                    // Applied both at page start and again in onPageFinished, so the multiplier is
                    // sent to the page twice on each load.
                    view?.evaluateJavascript(
                        "javascript:multiplyFontSize($fontSize);"
                    ) { value ->
                        // Handle the evaluated value if needed
                    }
                }

                override fun onReceivedSslError(
                    view: WebView?, handler: SslErrorHandler?, error: SslError?
                ) {
                    // Cancelling the handler stops the load of any resource with a certificate
                    // error.
                    handler?.cancel()
                }

                override fun entitlementsManager(): EntitlementsManager {
                    // Returns a new manager on each call, built with false.
                    return EntitlementsManager(false)
                }

                // Any request whose URL has a non-empty host is consumed here, whether or not the
                // host is one of the listed commands, so the WebView never navigates to such a URL
                // itself; only host-less URLs reach the default handling. For example, a link with
                // host "prevarticle" only stops the load and turns the pager back one page.
                @Suppress("DuplicatedCode")
                override fun shouldOverrideUrlLoading(
                    view: WebView,
                    request: WebResourceRequest
                ): Boolean {
                    if(request.url.host?.takeIf { it.isNotEmpty() } != null){
                        // Check the host value of the URL
                        when (request.url.host) {

                            // Trigger the below section when user clicks on any of the mentioned in the condition
                            "closethiswindow", "nextarticle", "closethiswindowalpha" -> {
                                view.stopLoading()
                                viewModel.goNextPage()
                            }

                            // Trigger the below section when user clicks on any of the mentioned in the condition
                            "prevarticle" -> {
                                view.stopLoading()
                                viewModel.goBackPage()
                            }

                            // Trigger the below section when user clicks on the header logo
                            "pageincontext" -> {
                                view.stopLoading()
                                viewModel.previousPageAfterNavigation()
                            }

                            // Calling API when user clicks on any article in the content
                            "loadurlformwebview", "pagead" -> {
                                view.stopLoading()

                                if (request.url.query?.takeIf { it.isNotEmpty() } != null && !request.url.path
                                        ?.takeIf { it.isNotEmpty() }
                                        .isNullOrBlank() && !request.url.userInfo?.takeIf { it.isNotEmpty() }
                                        .isNullOrBlank()
                                ) {
                                    viewModel.readArticle(
                                        request.url.query,
                                        Util.encodeURIComponent(Util.encodeURIComponent(request.url.userInfo?.takeIf { it.isNotEmpty() })),
                                        request.url.path,
                                    )
                                }
                            }

                            "twitteridclick" -> {
                                // twitterid=socialMedia.twitterid will resolve to screen name.
                                viewModel.viewTwitterCommand(request.url.query?.takeIf { it.isNotEmpty() })
                            }

                            "loadurlformreplace", "loadurlfrominte" -> {
                                view.stopLoading()
                                if (request.url.query?.startsWith("http://") == true) {
                                    viewModel.webViewWindowUrl(request.url.query, ctx)
                                }
                            }

                            "articletype-photo" -> {
                                // With the paywall permission, the gallery opens only when access
                                // to the content is granted; otherwise the denied access level is
                                // tracked. Both paths take the article at viewModel.pageIndex,
                                // attach its additional data and pass the URL's targetPage
                                // parameter, which is null when absent.
                                if (ReaderManagerInstance.getInstance()?.hasPermission("paywallEnabledMobile") == true) {
                                    entitlementsManager().obtainAccessToContent(viewModel.getAccessLevel(), {
                                        val webViewUrl = request.url.toString()
                                        val uri = webViewUrl.toUri()

                                        Log.d("WebView", "Url: $webViewUrl")

                                        val targetPage = uri.getQueryParameter("targetPage")

                                        viewModel.articleList.value?.get(viewModel.pageIndex)?.additionalData =
                                            getAdditionalData(viewModel.articleList.value!![viewModel.pageIndex])
                                        viewModel.handleShowGallery(targetPage, viewModel.articleList.value!![viewModel.pageIndex])
                                    }, {
                                        viewModel.trackGalleryInsufficientPermission(viewModel.getAccessLevel().toString())
                                    }, viewModel.getAccessLevel())
                                } else {
                                    // Load gallery directly instead of opening a new activity
                                    val webViewUrl = request.url.toString()
                                    val uri = webViewUrl.toUri()

                                    Log.d("WebView", "Url: $webViewUrl")

                                    val targetPage = uri.getQueryParameter("targetPage")

                                    viewModel.articleList.value?.get(viewModel.pageIndex)?.additionalData =
                                        getAdditionalData(viewModel.articleList.value!![viewModel.pageIndex])
                                    viewModel.handleShowGallery(targetPage, viewModel.articleList.value!![viewModel.pageIndex])
                                }

                                // Same result as the general return below; it only ends this
                                // branch early.
                                return true
                            }

                            "gotorpage" -> {
                                if (request.url.query != null) {
                                    // The query is passed on only when present; a gotorpage URL
                                    // without one is still consumed.
                                    viewModel.pindexRailAction(request.url.query, ctx)
                                }
                            }
                        }

                        return true
                    }
                    return super.shouldOverrideUrlLoading(view, request)
                }
            }

            // Enable JavaScript if your content requires it
            webView.settings.javaScriptEnabled = true
            webView.settings.domStorageEnabled = true
            webView.settings.loadWithOverviewMode = true
            webView.settings.builtInZoomControls = true
            webView.settings.userAgentString =  "Mozilla/5.0 (iPhone; CPU iPhone OS 17_0 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/17.0 Mobile/15E148 Safari/604.1"
            webView.clipToOutline = true

            // Match the parent's width and wrap the content's height
            webView.layoutParams = android.view.ViewGroup.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT // Set correct height without being constrained by composable size
            )

            webView.addJavascriptInterface(JavaScriptInterface { page ->
                if (page < viewModel.articleList.value?.size!!) {
                    // Refresh the article here.
                    viewModel.pageIndex = page
                }
            }, "Android")

            webView.addJavascriptInterface(JavaScriptInterface { page ->
                if (page < viewModel.articleList.value?.size!!) {
                    // The same page-setting callback is registered under the names Android and
                    // AndroidInterface. An index at or past the list size is ignored, and any
                    // valid index becomes the view model's pageIndex.
                    viewModel.pageIndex = page
                }
            }, "AndroidInterface")
            webView.addJavascriptInterface(
                AndroidWidgetInterface(viewModel) {
                    // JavaScript interface methods are called on a background thread, so the
                    // widget update is posted to the WebView's UI thread.
                    webView.post { viewModel.updateHomeScreenWidget() }
                }, "AndroidWidgetInterface"
            )

            // Load the HTML content with proper setup
            if (html.isEmpty()) {
                // Empty HTML loads the base URL itself as the page.
                webView.loadUrl(baseurl)
            } else {
                // Load cookie security patch from asset file

                val cookieSecurityPatch = try {
                    // Any failure to read the asset is logged and yields an empty patch, and the
                    // HTML then loads unchanged.
                    ctx.assets.open("cookie_security_patch.js").bufferedReader().use { reader ->
                        reader.readText()
                    }
                } catch (e: Throwable) {
                    Log.e("WebView", "Failed to load cookie security patch", e)
                    ""
                }

                // Inject the cookie security patch into the HTML
                val htmlWithSecurityPatch = if (cookieSecurityPatch.isNotEmpty()) {
                    // Only an exact match of this ad script element is rewritten: the patch goes
                    // into an inline script placed before it, so it runs before that async script
                    // loads. HTML without this exact element is left unchanged.
                    html.replace(
                        "<script async src=\"https://securepubads.g.doubleclick.net/tag/js/gpt.js\"></script>",
                        "<script>\n$cookieSecurityPatch\n</script>\n" +
                                "<script async src=\"https://securepubads.g.doubleclick.net/tag/js/gpt.js\"></script>"
                    )
                } else html

                Log.d("WebView", "Loading content with cookie security patch from asset")
                // The base URL sets the page's origin and resolves its relative references; the
                // null history URL leaves history handling to the WebView.
                webView.loadDataWithBaseURL(
                    baseurl,
                    htmlWithSecurityPatch,
                    "text/html",
                    "UTF-8",
                    null
                )
            }

            webView
        },
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .clip(RectangleShape),
        update = { webView ->
            // Just update the reference
            webViewRef = webView
        })

}
