package com.sollario.livesdk.viewmodels

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.sollario.livesdk.SollaRioSdk
import com.sollario.livesdk.appconfig.AppConfig
import com.sollario.livesdk.article.ArticlesItem
import com.sollario.livesdk.data.dao.BookmarkDao
import com.sollario.livesdk.data.model.ExtendedTtsData
import com.sollario.livesdk.data.model.nonArticleCardTypes
import com.sollario.livesdk.enums.AccessLevelType
import com.sollario.livesdk.managers.LiveSharingManager
import com.sollario.livesdk.managers.entitlements.EntitlementsManager
import com.sollario.livesdk.media.SDKAudioHelper
import com.sollario.livesdk.presentation.Resource
import com.sollario.livesdk.presentation.ResourceError
import com.sollario.livesdk.presentation.ScreenEvents
import com.sollario.livesdk.screens.articleviewerscreen.FONT_SLIDER_MIN
import com.sollario.livesdk.usecases.BookmarkArticleUsecase
import com.sollario.livesdk.usecases.GetAppConfigResponseUseCase
import com.sollario.livesdk.usecases.GetArticleByIdUseCase
import com.sollario.livesdk.usecases.GetArticlesForFeedInDBUseCase
import com.sollario.livesdk.usecases.GetHtmlForCurrentPageUseCase
import com.sollario.livesdk.util.translation.TranslateString
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.text_to_speech.TTSDataParser
import com.sollario.utilities.NetworkUtils
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import unnamed.AnalyticsPayloadManagerViewModel
import unnamed.getAdditionalData
import java.io.IOException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * The article viewer's state: the articles of a feed (or the stored bookmarks), the HTML of each
 * page, the text size, and the actions of the top bar and of the pages' links. Made once by
 * ArticleViewerViewModelFactory; the screen sets the arguments before populateArticlesList.
 */
class ArticleViewerViewModel(
    private val sdkAudioHelper: SDKAudioHelper,
    private val getAppConfigResponseUseCase: GetAppConfigResponseUseCase,
    private val bookmarkArticleUsecase: BookmarkArticleUsecase,
    private val getArticlesForFeedInDBUseCase: GetArticlesForFeedInDBUseCase,
    private val getHtmlForCurrentPageUseCase: GetHtmlForCurrentPageUseCase,
    private val getArticleByIdUseCase: GetArticleByIdUseCase,
    private val bookmarkDao: BookmarkDao
) : ViewModel() {

    companion object {
        private const val TAG = "ArticleViewerViewModel"
        /** Cached in place of a page's HTML when the device is offline or the server can't be reached. */
        const val NO_INTERNET = "No Internet"
        /** Cached in place of a page's HTML when the server answered with an error (a 404, say). */
        const val UNKNOWN_ERROR = "Unknown Error"
        const val PREFS_NAME = "article_viewer"
        const val TEXT_SIZE_KEY = "articleTextSize"
    }

    // The navigation arguments
    var articleContent: String = ""
    var feedGuid: String = ""
    var pageIndex: Int = 0
    var section: Int = 0
    var subSection: Int = 0
    var sectionName: String = ""
    var category: String = ""
    var fromBookmarks: Boolean = false

    var appConfig: AppConfig? = null
        private set

    private val _articleList = MutableLiveData<List<ArticlesItem?>>()
    val articleList: LiveData<List<ArticlesItem?>> = _articleList

    private val _articlesResource = MutableLiveData<Resource<List<ArticlesItem?>>>(Resource.Loading())
    val articlesResource: LiveData<Resource<List<ArticlesItem?>>> = _articlesResource

    /** Page index to its HTML, or to [NO_INTERNET] or [UNKNOWN_ERROR] when the fetch failed. Compose observes it. */
    val htmlCache = mutableStateMapOf<Int, String>()

    // Bumped by every load, so HTML fetched for an earlier list is dropped.
    private var listGeneration = 0

    private val _sharedFlow = MutableSharedFlow<ScreenEvents>()
    val sharedFlow: SharedFlow<ScreenEvents> = _sharedFlow

    var showSlider by mutableStateOf(false)

    /** The text size position, 3 (normal) to 15 (largest) in steps of 3; kept across launches. */
    var sliderPosition by mutableFloatStateOf(
        prefs()?.getFloat(TEXT_SIZE_KEY, FONT_SLIDER_MIN) ?: FONT_SLIDER_MIN
    )

    var showFinishReadingSectionAlert by mutableStateOf(false)

    /** The viewport height (px) image zooming is checked against, once image specs are known. */
    var checkMobileD5Height: Float? = null
    var webViewPageHeightInt: Int? = null
    var additionalDataForAnalytics: HashMap<String, String>? = null

    // The page on screen, and the one the reader was on before it.
    private var currentPage = 0
    private var previousPageIndex = 0

    // The screen's opening whose list this holds
    private var opening: String? = null

    // The view model is made by the SDK's container, so the SDK has started by then.
    private fun appContext(): Context? = SollaRioSdk.sollaRioSdkContainer.context

    private fun prefs() = appContext()?.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    private fun emit(event: ScreenEvents) {
        viewModelScope.launch { _sharedFlow.emit(event) }
    }

    private fun currentArticle(): ArticlesItem? = articleList.value?.getOrNull(currentPage)

    /**
     * The screen shows [opening]. A new one starts at its route's [index], Loading until
     * populateArticlesList has its own list, so its first frame draws nothing of the last one's.
     */
    fun open(opening: String, index: Int) {
        if (opening == this.opening) return
        this.opening = opening
        pageIndex = index
        _articlesResource.value = Resource.Loading()
    }

    /**
     * Loads the articles: the stored bookmarks when [fromBookmarks], otherwise the feed's articles
     * from the content server, or, without a feed, the one article whose id is [articleContent].
     * Each article's bookmark status comes from the bookmark store.
     */
    suspend fun populateArticlesList() {
        listGeneration++
        htmlCache.clear()
        showSlider = false
        _articlesResource.value = Resource.Loading()
        try {
            if (appConfig == null) {
                appConfig = getAppConfigResponseUseCase()
            }
            val articles: List<ArticlesItem?> = when {
                fromBookmarks -> getArticlesForFeedInDBUseCase()
                feedGuid.isNotBlank() -> feedArticles(feedGuid)
                articleContent.isNotBlank() -> listOfNotNull(getArticleByIdUseCase(articleContent))
                else -> emptyList()
            }
            _articleList.value = articles
            _articlesResource.value = Resource.Success(articles)
        } catch (e: IOException) {
            Log.e(TAG, "Could not load the articles of feed $feedGuid", e)
            _articlesResource.value = Resource.Error(if (isOffline(e)) ResourceError.NO_INTERNET else ResourceError.UNKNOWN_ERROR)
        } catch (e: CancellationException) {
            // The screen left before the load ended
            throw e
        } catch (e: Exception) {
            Log.e(TAG, "Could not load the articles of feed $feedGuid", e)
            _articlesResource.value = Resource.Error(ResourceError.UNKNOWN_ERROR)
        }
    }

    /**
     * The feed's articles in feed order, from the content server through the SDK's feed use case.
     * Adverts and section cards are not articles, so the pager skips them as the live screen's
     * article positions do.
     */
    private suspend fun feedArticles(feedGuid: String): List<ArticlesItem> {
        val gson = Gson()
        val bookmarked = getArticlesForFeedInDBUseCase().mapNotNull { it.uniqueID }.toSet()
        return SollaRioSdk.sollaRioSdkContainer.getArticlesForFeedUseCase(feedGuid)
            .filter { card ->
                card.cardInfo?.cardPhone !in nonArticleCardTypes && card.cardInfo?.cardTablet !in nonArticleCardTypes
            }
            .map { card ->
                gson.fromJson(card.rawJson, ArticlesItem::class.java).copy(
                    articleFeedGuid = feedGuid,
                    bookmarkStatus = card.uniqueId in bookmarked
                )
            }
    }

    /**
     * Fetches the HTML of [page] into [htmlCache]: [NO_INTERNET] when the device is offline or the
     * content server can't be reached, [UNKNOWN_ERROR] when it answers with an error.
     */
    suspend fun fetchHTML(page: Int, context: Context, templateThemeValue: String) {
        // While a list loads, a page still drawn from the previous one fetches nothing.
        if (articlesResource.value !is Resource.Success) return
        val generation = listGeneration
        val article = articleList.value?.getOrNull(page) ?: return
        val html = if (!isNetworkAvailable(context)) {
            NO_INTERNET
        } else {
            try {
                getHtmlForCurrentPageUseCase(appConfig?.app?.articlebaseurl, article.uniqueID ?: "", templateThemeValue)
            } catch (e: IOException) {
                Log.e(TAG, "Could not fetch the HTML of ${article.uniqueID}", e)
                if (isOffline(e)) NO_INTERNET else UNKNOWN_ERROR
            }
        }
        if (generation == listGeneration) {
            htmlCache[page] = html
        }
    }

    // No network or an unreachable server; any other failure (an HTTP error) is not the reader's.
    private fun isOffline(e: IOException) =
        e is SocketException || e is UnknownHostException || e is SocketTimeoutException

    fun isNetworkAvailable(context: Context): Boolean = NetworkUtils.isConnected(context)

    fun handlePageChange(page: Int) {
        if (page != currentPage) {
            previousPageIndex = currentPage
        }
        currentPage = page
        pageIndex = page
    }

    /** The next article, if there is one. */
    fun goNextPage() {
        val size = articleList.value?.size ?: 0
        if (currentPage + 1 < size) {
            emit(ScreenEvents.ScrollToPage(currentPage + 1))
        }
    }

    /** The previous article, if there is one. */
    fun goBackPage() {
        if (currentPage > 0) {
            emit(ScreenEvents.ScrollToPage(currentPage - 1))
        }
    }

    /** Back to the article the reader was on before the current one. */
    fun previousPageAfterNavigation() {
        if (previousPageIndex != currentPage && previousPageIndex < (articleList.value?.size ?: 0)) {
            emit(ScreenEvents.ScrollToPage(previousPageIndex))
        }
    }

    /**
     * A link in the page asks for the article whose id (or share link) its [query] names: the pager
     * moves to it, and an article the list lacks is fetched and added at the end.
     */
    fun readArticle(query: String?, userInfo: String, path: String?) {
        // The query is the id, alone or as "uniqueID=<id>"
        val articleId = query?.substringAfter('=')?.trim()
        if (articleId.isNullOrBlank()) return
        Log.d(TAG, "readArticle $articleId ($userInfo, $path)")
        val list = articleList.value ?: return
        val index = list.indexOfFirst { it?.uniqueID == articleId || it?.shareLink == articleId }
        if (index != -1) {
            emit(ScreenEvents.ScrollToPage(index))
            return
        }
        viewModelScope.launch {
            val article = try {
                getArticleByIdUseCase(articleId)
            } catch (e: IOException) {
                Log.e(TAG, "Could not fetch article $articleId", e)
                null
            } ?: return@launch
            val current = articleList.value ?: return@launch
            // Appended, so the pages already drawn keep their articles and their HTML.
            _articleList.value = current + article.copy(bookmarkStatus = bookmarkArticleUsecase.isBookmarked(articleId))
            _sharedFlow.emit(ScreenEvents.ScrollToPage(current.size))
        }
    }

    /** Opens [url] outside the app. */
    fun webViewWindowUrl(url: String?, context: Context) {
        if (url.isNullOrBlank()) return
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /** A "gotorpage" link: the query is the page index ("3" or "pindex=3"). */
    fun pindexRailAction(query: String?, context: Context) {
        val index = query?.substringAfter('=')?.trim()?.toIntOrNull() ?: return
        if (index in 0 until (articleList.value?.size ?: 0)) {
            emit(ScreenEvents.ScrollToPage(index))
        }
    }

    /** A "twitteridclick" link ("twitterid=<screen name>"): opens the account's page. */
    fun viewTwitterCommand(query: String?) {
        val screenName = query?.substringAfter('=')?.trim()?.takeIf { it.isNotEmpty() } ?: return
        appContext()?.startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/" + Uri.encode(screenName)))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }

    /**
     * Opens the gallery of [article]'s images (a JSON array of their URLs), starting at the
     * [targetPage]th image when the link names one.
     */
    fun handleShowGallery(targetPage: String?, article: ArticlesItem?) {
        val images = article?.images ?: emptyList()
        val start = targetPage?.toIntOrNull()?.takeIf { it in images.indices } ?: 0
        val ordered = images.drop(start) + images.take(start)
        emit(ScreenEvents.GoToGalleryScreen(Gson().toJson(ordered), article?.headline))
    }

    /** Image zooming on the page is checked against the screen's height. */
    fun getImageSpecs(position: Int, article: ArticlesItem?) {
        Log.d(TAG, "image specs of page $position (${article?.uniqueID})")
        checkMobileD5Height = appContext()?.resources?.displayMetrics?.heightPixels?.toFloat()
    }

    /** The page rendered or changed size: its height is taken from the image specs, when known. */
    fun updateWebViewPageHeight() {
        webViewPageHeightInt = checkMobileD5Height?.toInt()
    }

    /** Asks the app's home screen widgets to refresh. */
    fun updateHomeScreenWidget() {
        val context = appContext() ?: return
        context.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(context.packageName))
    }

    /** A page failed to load or unloaded early: tracked with the article on screen. */
    fun sendSettlotError(message: String?) {
        Log.w(TAG, "page error: $message")
        AnalyticsPayloadManagerViewModel.trackEvent(
            "article.pageError",
            HashMap<String, Any?>(getAdditionalData(currentArticle())).apply { put("%ERROR%", message) }
        )
    }

    /** Reads [item] aloud: the paragraphs of its page when loaded, otherwise its headline. */
    fun pressedAudio(item: ArticlesItem?) {
        val article = item ?: return
        val index = articleList.value?.indexOfFirst { it?.uniqueID == article.uniqueID } ?: -1
        val html = htmlCache[index]?.takeIf { it != NO_INTERNET && it != UNKNOWN_ERROR }
        // The page's body, split as the reader splits a popup's
        val body = html?.let { Regex("(?is)<body[^>]*>(.*)</body>").find(it)?.groupValues?.get(1) ?: it }
        val paragraphs = body?.let { TTSDataParser.parseParagraphs(it) }?.takeIf { it.isNotEmpty() }
            ?: listOfNotNull(article.headline)
        val ttsData = ExtendedTtsData(
            article.uniqueID ?: "",
            article.headline,
            article.imageUrl,
            paragraphs,
            article.publishedDate
        ).apply {
            genre = article.sectionName ?: sectionName
            category = article.category ?: this@ArticleViewerViewModel.category
        }
        SollaRioSdk.audioButtonPressed(ttsData)
    }

    /** Shares [item]'s headline and link (or its headline alone) through the app's sharing manager. */
    fun pressedShare(item: ArticlesItem, context: Context) {
        if (item.shareLink == null && item.headline == null) return
        LiveSharingManager(null).share(context, item.headline, item.shareLink)
    }

    /**
     * Bookmarks [item], or removes its bookmark, in the bookmark store; the list gets the new
     * status (so the screen's current item follows) and a snackbar confirms.
     */
    fun bookmarkArticle(item: ArticlesItem) {
        val uniqueId = item.uniqueID ?: return
        val bookmarked = !item.bookmarkStatus
        viewModelScope.launch {
            bookmarkArticleUsecase(
                uniqueId, item.articleFeedGuid ?: feedGuid, "ARTICLE",
                Gson().toJson(item.copy(additionalData = null)), bookmarked
            )
            _articleList.value = articleList.value?.map {
                if (it?.uniqueID == uniqueId) it.copy(bookmarkStatus = bookmarked) else it
            }
            _sharedFlow.emit(ScreenEvents.BookmarkStatusChanged(bookmarked))
            val message = if (bookmarked) {
                TranslateString.getTranslation("articleBookmarked") ?: "Article bookmarked"
            } else {
                TranslateString.getTranslation("deletingArticleBookmark") ?: "Bookmark removed"
            }
            _sharedFlow.emit(ScreenEvents.ShowSnackbar(message))
        }
    }

    /** Commenting shows when the reader SDK grants the "commentingEnabled" permission. */
    fun hasCommenting(): Boolean = ReaderManagerInstance.getInstance()?.hasPermission("commentingEnabled") == true

    fun handleCommentingPressed(context: Context) {
        val article = currentArticle() ?: return
        trackEvent("article.comment", article)
        emit(ScreenEvents.AddCommentClicked(article.uniqueID ?: return))
    }

    /** Keeps the text size for the next articles and launches. */
    fun storeTextSizeValue() {
        prefs()?.edit()?.putFloat(TEXT_SIZE_KEY, sliderPosition)?.apply()
    }

    /** The access level of the article on screen. */
    fun getAccessLevel(): AccessLevelType.AccessLevel =
        EntitlementsManager.checkEntitlements(currentArticle()?.contentAccessLevel)

    fun trackArticleShareEvent(item: ArticlesItem) = trackEvent("article.share", item)

    fun trackArticleBookmarkEvent(item: ArticlesItem) =
        trackEvent(if (item.bookmarkStatus) "article.bookmarkRemoved" else "article.bookmarked", item)

    fun trackGalleryInsufficientPermission(accessLevel: String) {
        AnalyticsPayloadManagerViewModel.trackEvent(
            "gallery.insufficientPermission",
            HashMap<String, Any?>(getAdditionalData(currentArticle())).apply { put("%ACCESS_LEVEL%", accessLevel) }
        )
    }

    private fun trackEvent(eventName: String, item: ArticlesItem) {
        AnalyticsPayloadManagerViewModel.trackEvent(
            eventName,
            HashMap<String, Any?>(getAdditionalData(item)).apply {
                put("%SECTION_INDEX%", section)
                put("%SUBSECTION_INDEX%", subSection)
            }
        )
    }
}
