package com.sollario.livesdk.viewmodels

import android.content.Context
import android.util.Log
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.sollario.livesdk.SollaRioSdk
import com.sollario.livesdk.appconfig.DataItem
import com.sollario.livesdk.appconfig.SectionsItem
import com.sollario.livesdk.bus.event.TopicSelectorUpdateEvent
import com.sollario.livesdk.data.dao.BookmarkDao
import com.sollario.livesdk.data.model.ArticleCardData
import com.sollario.livesdk.data.model.ExtendedTtsData
import com.sollario.livesdk.data.model.nonArticleCardTypes
import com.sollario.livesdk.managers.LiveSharingManager
import com.sollario.livesdk.media.SDKAudioHelper
import com.sollario.livesdk.messaging.push.DeepLinkManager
import com.sollario.livesdk.presentation.ScreenEvents
import com.sollario.livesdk.usecases.BookmarkArticleUsecase
import com.sollario.livesdk.usecases.GetAppConfigResponseUseCase
import com.sollario.livesdk.usecases.GetArticleByIdUseCase
import com.sollario.livesdk.usecases.GetArticlesForFeedInDBUseCase
import com.sollario.livesdk.usecases.GetArticlesForFeedUseCase
import com.sollario.livesdk.usecases.GetReplicaArticleUseCase
import com.sollario.livesdk.usecases.GetSingleArticleUseCase
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** A page of the live screen's pager: the subsection it shows and the name of its section. */
data class PageItem(val dataItem: DataItem?, val sectionName: String?)

/**
 * The live screen's state. The pager has one page per subsection, the sections' subsections in
 * order; each page's cards come from its subsection's feed and are kept by feed guid.
 */
class LiveScreenViewModel(
    private val sdkAudioHelper: SDKAudioHelper,
    private val deepLinkHelper: DeepLinkManager,
    private val getAppConfigResponseUseCase: GetAppConfigResponseUseCase,
    private val bookmarkArticleUsecase: BookmarkArticleUsecase,
    private val getArticlesForFeedUseCase: GetArticlesForFeedUseCase,
    private val getSingleArticleUseCase: GetSingleArticleUseCase,
    private val getReplicaArticleUseCase: GetReplicaArticleUseCase,
    private val getArticlesForFeedInDBUseCase: GetArticlesForFeedInDBUseCase,
    private val getArticleByIdUseCase: GetArticleByIdUseCase,
    private val bookmarkDao: BookmarkDao
) : AbstractViewModel() {

    private val _loadedSections = MutableLiveData(false)
    val loadedSections: LiveData<Boolean> = _loadedSections

    private val _sectionsList = MutableLiveData<List<SectionsItem>>()
    val sectionsList: LiveData<List<SectionsItem>> = _sectionsList

    // Section name to its subsections
    private val _subSectionsMapLiveData = MutableLiveData<Map<String, List<DataItem>>>()
    val subSectionsMapLiveData: LiveData<Map<String, List<DataItem>>> = _subSectionsMapLiveData

    // True when the reader chose no topic in the topic selector
    private val _showNoTopics = mutableStateOf(false)
    val showNoTopics: State<Boolean> = _showNoTopics

    private val _lastPageIndex = MutableLiveData(0)
    val lastPageIndex: LiveData<Int> = _lastPageIndex

    private val pageCache = mutableMapOf<String, List<CardsToRender>>()
    private val _mPageCacheLiveData = MutableLiveData<Map<String, List<CardsToRender>>>(emptyMap())
    val mPageCacheLiveData: LiveData<Map<String, List<CardsToRender>>> = _mPageCacheLiveData

    private val _isRefreshing = MutableStateFlow(false)
    val isRefreshing: StateFlow<Boolean> = _isRefreshing.asStateFlow()

    private val _mostReadArticles = MutableLiveData<List<ArticleCardData>>()
    val mostReadArticles: LiveData<List<ArticleCardData>> = _mostReadArticles

    // The sections shown: the config's, less those the topic selector left out; state, so the pages follow them
    private var sections by mutableStateOf<List<SectionsItem>>(emptyList())
    private var selectedTopics: List<String>? = null
    private val feedsLoading = mutableSetOf<String>()
    private var lastRefreshTime: Long? = null

    var timeStampSinceLastRefresh: String? = null
        private set
    var currentFeedGuid: String? = null
        private set
    var currentSectionName: String? = null
        private set

    // The articles of the current page, in the order the article viewer pages through them
    var currentArticleList: List<ArticleCardData> = emptyList()
        private set

    // Section and subsection names a route asked for, until the screen has scrolled to them
    private var routeSectionName: String? = null
    private var routeSubSectionName: String? = null

    val totalPageCount: Int
        get() = sections.sumOf { it.subSections?.size ?: 0 }

    /** Loads the app config and shows its sections. */
    suspend fun getSectionsFromConfig(context: Context, isTablet: Boolean) {
        val config = try {
            getAppConfigResponseUseCase()
        } catch (e: Exception) {
            Log.e(TAG, "Failed to load the app config", e)
            null
        } ?: return
        appConfig = config
        applySections()
        _sharedFlow.tryEmit(ScreenEvents.ConfigDownloaded(config))
    }

    /** Applies the topic selector's choice to the sections shown. */
    fun loadArchiveSections(context: Context, isTablet: Boolean, event: TopicSelectorUpdateEvent) {
        selectedTopics = event.selectedSections
        if (appConfig != null) applySections()
    }

    private fun applySections() {
        // A section without subsections has no page, so it gets no tab either
        val all = appConfig?.sections.orEmpty().filter { !it.subSections.isNullOrEmpty() }
        val chosen = selectedTopics
        sections = if (chosen == null) all else all.filter { it.name in chosen }
        _showNoTopics.value = chosen != null && sections.isEmpty()
        _subSectionsMapLiveData.value = sections.associate { (it.name ?: "") to it.subSections.orEmpty() }
        _sectionsList.value = sections
        _loadedSections.value = true
    }

    fun getSubSectionsItemBasedOnIndex(index: Int): SectionsItem? = sections.getOrNull(index)

    /** The first page of a section; 0 for an index out of range. */
    fun calculatePageNumberForSectionTab(sectionIndex: Int): Int {
        if (sectionIndex !in sections.indices) return 0
        return sections.take(sectionIndex).sumOf { it.subSections?.size ?: 0 }
    }

    /** The page of a subsection; an out-of-range section gives 0, an out-of-range subsection the section's first page. */
    fun calculatePageNumberForSubSectionTab(sectionIndex: Int, subSectionIndex: Int): Int {
        val section = sections.getOrNull(sectionIndex) ?: return 0
        val validSubSectionIndex = if (subSectionIndex in 0 until (section.subSections?.size ?: 0)) subSectionIndex else 0
        return calculatePageNumberForSectionTab(sectionIndex) + validSubSectionIndex
    }

    /** The section and subsection indices of a page; (0, 0) for a page out of range. */
    private fun getIndexesForPage(page: Int): Pair<Int, Int> {
        var remaining = page
        if (page >= 0) {
            sections.forEachIndexed { sectionIndex, section ->
                val size = section.subSections?.size ?: 0
                if (remaining < size) return Pair(sectionIndex, remaining)
                remaining -= size
            }
        }
        return Pair(0, 0)
    }

    /** The subsection a page shows and its section's name; nulls for a page out of range. */
    fun getSectionAndSubSectionForPageIndex(page: Int): Pair<DataItem?, String?> {
        if (page !in 0 until totalPageCount) return Pair(null, null)
        val (sectionIndex, subSectionIndex) = getIndexesForPage(page)
        val section = sections[sectionIndex]
        return Pair(section.subSections?.getOrNull(subSectionIndex), section.name)
    }

    /** The index of the section with this name, -1 when there is none. */
    fun getSelectedItem(sectionName: String?): Int = sections.indexOfFirst { it.name == sectionName }

    /** The index of a subsection within its section, -1 when there is none. */
    fun getSelectedPagerLocation(sectionName: String, subSectionName: String): Int =
        sections.firstOrNull { it.name == sectionName }?.subSections?.indexOfFirst { it.name == subSectionName } ?: -1

    /**
     * The section and subsection indices for a section name and a subsection name (either may be
     * empty), ignoring case; (0, 0) when nothing matches.
     */
    fun findSectionOrSubsectionIndex(sectionName: String?, subSectionName: String?): Pair<Int, Int> {
        val sectionIndex = sections.indexOfFirst { !sectionName.isNullOrEmpty() && it.name.equals(sectionName, ignoreCase = true) }
        if (sectionIndex >= 0) {
            val subSectionIndex = sections[sectionIndex].subSections?.indexOfFirst { it.name.equals(subSectionName, ignoreCase = true) } ?: -1
            return Pair(sectionIndex, subSectionIndex.coerceAtLeast(0))
        }
        if (!subSectionName.isNullOrEmpty()) {
            sections.forEachIndexed { index, section ->
                val subSectionIndex = section.subSections?.indexOfFirst { it.name.equals(subSectionName, ignoreCase = true) } ?: -1
                if (subSectionIndex >= 0) return Pair(index, subSectionIndex)
            }
        }
        return Pair(0, 0)
    }

    /** The page whose subsection has this guid or feed guid, null when there is none. */
    fun getPageFromDataItemGuid(guid: String): PageItem? {
        sections.forEach { section ->
            section.subSections?.firstOrNull { it.guid == guid || it.feedguid == guid }?.let { return PageItem(it, section.name) }
        }
        return null
    }

    /** The page index of the subsection with this guid or feed guid, 0 when there is none. */
    fun getPageIndexFromGuid(guid: String): Int =
        sections.flatMap { it.subSections.orEmpty() }.indexOfFirst { it.guid == guid || it.feedguid == guid }.coerceAtLeast(0)

    fun hasSection(feedGuid: String): Boolean = getPageFromDataItemGuid(feedGuid) != null

    fun setLastPageIndex(index: Int) {
        _lastPageIndex.value = index
    }

    /** Keeps the section and subsection a route asked for as the current ones. */
    fun syncCachedStateWithRouteParams(sectionName: String?, subSectionName: String?, sectionIndex: Int, subSectionIndex: Int) {
        routeSectionName = sectionName
        routeSubSectionName = subSectionName
        currentSectionName = sectionName
        currentFeedGuid = sections.getOrNull(sectionIndex)?.subSections?.getOrNull(subSectionIndex)?.feedguid ?: currentFeedGuid
    }

    /** The section and subsection names a route asked for, given once. */
    fun takeRouteSectionNames(): Pair<String?, String?> =
        Pair(routeSectionName, routeSubSectionName).also {
            routeSectionName = null
            routeSubSectionName = null
        }

    fun setCurrentFeedGuid(feedGuid: String?) {
        currentFeedGuid = feedGuid
    }

    fun setCurrentSectionName(sectionName: String?) {
        currentSectionName = sectionName
    }

    /** Takes the current page's articles from its cards. */
    fun updateArticleList() {
        currentArticleList = pageCache[currentFeedGuid].orEmpty()
            .filter { it.cardType !in nonArticleCardTypes }
            .flatMap { it.articleCards }
    }

    fun getPageCacheItem(guid: String, index: Int): CardsToRender? = pageCache[guid]?.getOrNull(index)

    /** Fetches a subsection's cards unless they are already there or on their way. */
    fun fetchArticlesForSubSection(subSection: DataItem, guid: String, isTablet: Boolean, isInitialLoad: Boolean, context: Context) {
        if (guid.isEmpty() || !pageCache[guid].isNullOrEmpty() || !feedsLoading.add(guid)) return
        viewModelScope.launch {
            try {
                loadFeed(subSection, guid, isTablet)
            } catch (e: Exception) {
                Log.e(TAG, "Failed to load feed $guid", e)
            } finally {
                feedsLoading.remove(guid)
            }
        }
    }

    /** Fetches a subsection's cards again; a refresh that is not silent shows the refresh indicator. */
    fun refreshArticles(sectionTemplate: DataItem, feedguid: String, forceRefresh: Boolean, isTablet: Boolean, isSilentRefresh: Boolean) {
        if (feedguid.isEmpty() || (!forceRefresh && feedguid in feedsLoading)) return
        feedsLoading.add(feedguid)
        viewModelScope.launch {
            if (!isSilentRefresh) _isRefreshing.value = true
            try {
                loadFeed(sectionTemplate, feedguid, isTablet)
            } catch (e: Exception) {
                Log.e(TAG, "Failed to refresh feed $feedguid", e)
            } finally {
                feedsLoading.remove(feedguid)
                if (!isSilentRefresh) _isRefreshing.value = false
            }
        }
    }

    private suspend fun loadFeed(dataItem: DataItem, feedGuid: String, isTablet: Boolean) {
        val items = getArticlesForFeedUseCase(feedGuid)
        val cards = buildCards(items, dataItem, feedGuid, isTablet)
        pageCache[feedGuid] = cards
        _mPageCacheLiveData.value = pageCache.toMap()
        lastRefreshTime = System.currentTimeMillis()
        loadLastRefreshTime()
        if (feedGuid == currentFeedGuid) updateArticleList()
    }

    /**
     * One card per feed item, but for two DoubleArticleCard items in a row, which share one card.
     * The item's card type is its tablet one on tablets and its phone one on phones.
     */
    private suspend fun buildCards(items: List<ArticleCardData>, dataItem: DataItem, feedGuid: String, isTablet: Boolean): List<CardsToRender> {
        items.forEachIndexed { index, item ->
            item.itemIndex = index
            item.articleFeedGuid = feedGuid
            if (item.sectionName == null) item.sectionName = dataItem.name
            item.isBookmarked = bookmarkArticleUsecase.isBookmarked(item.uniqueId)
            item.cardInfo?.section?.let { section ->
                section.articles?.forEachIndexed { sectionIndex, article ->
                    article.itemIndex = sectionIndex
                    article.articleFeedGuid = section.feedGuid ?: ""
                    if (article.sectionName == null) article.sectionName = section.name
                    article.isBookmarked = bookmarkArticleUsecase.isBookmarked(article.uniqueId)
                }
            }
        }
        val cards = mutableListOf<CardsToRender>()
        var index = 0
        while (index < items.size) {
            val cardType = cardTypeOf(items[index], isTablet)
            if (cardType == "DoubleArticleCard" && index + 1 < items.size && cardTypeOf(items[index + 1], isTablet) == cardType) {
                cards.add(CardsToRender(cardType, listOf(items[index], items[index + 1]), dataItem))
                index += 2
            } else {
                cards.add(CardsToRender(cardType, listOf(items[index]), dataItem))
                index++
            }
        }
        return cards
    }

    /** Reads the cached cards' bookmarks from the store again, for those made or removed elsewhere. */
    suspend fun reloadBookmarks() {
        pageCache.values.flatten().flatMap { it.articleCards }.flatMap { listOf(it) + it.cardInfo?.section?.articles.orEmpty() }
            .forEach { it.isBookmarked = bookmarkArticleUsecase.isBookmarked(it.uniqueId) }
    }

    private fun cardTypeOf(item: ArticleCardData, isTablet: Boolean): String =
        (if (isTablet) item.cardInfo?.cardTablet ?: item.cardInfo?.cardPhone else item.cardInfo?.cardPhone ?: item.cardInfo?.cardTablet)
            ?: "LargeArticleCard"

    /** Reads when the cards were last fetched into timeStampSinceLastRefresh ("Updated 14:05"). */
    fun loadLastRefreshTime() {
        timeStampSinceLastRefresh = lastRefreshTime?.let {
            "Updated " + SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(it))
        }
    }

    fun fetchMostReadArticles(feedId: String) {
        viewModelScope.launch {
            try {
                _mostReadArticles.value = getArticlesForFeedUseCase(feedId)
            } catch (e: Exception) {
                Log.e(TAG, "Failed to load most read articles", e)
            }
        }
    }

    /** Opens the article viewer at this article of the current page's feed. */
    fun selectArticle(
        uniqueId: String,
        articleContent: String,
        feedGuid: String,
        index: Int,
        sectionName: String?,
        category: String?,
        article: ArticleCardData?
    ) {
        val (sectionIndex, subSectionIndex) = getIndexesForPage(lastPageIndex.value ?: 0)
        _sharedFlow.tryEmit(
            ScreenEvents.NavigateToArticle(
                uniqueId = uniqueId,
                feedGuid = feedGuid,
                index = index,
                section = sectionIndex,
                subsection = subSectionIndex,
                sectionName = sectionName ?: "",
                category = category ?: "",
                // Content that is not free is behind the access check
                showPaywall = article?.contentAccessLevel?.let { it != "free" } ?: false
            )
        )
    }

    /** Hands the article to the audio sheets, to be read aloud. */
    fun pressedAudio(card: ArticleCardData) {
        SollaRioSdk.audioButtonPressed(
            ExtendedTtsData(card.uniqueId, card.headline, card.imageUrl, listOfNotNull(card.headline, card.summary), card.publishedDate)
        )
    }

    /** Shares the article's headline and link through the app's sharing manager. */
    fun pressedShare(card: ArticleCardData, context: Context) {
        val link = card.shareLink ?: return
        LiveSharingManager(null).share(context, card.headline, link)
    }

    /** Bookmarks the card's article, or removes its bookmark, and stores the change. */
    fun changeArticleBookmarkStatus(card: ArticleCardData, type: String) {
        card.isBookmarked = !card.isBookmarked
        val bookmarked = card.isBookmarked
        // The same article on other pages shows the same state
        pageCache.values.forEach { cards ->
            cards.forEach { cardToRender ->
                cardToRender.articleCards.filter { it.uniqueId == card.uniqueId }.forEach { it.isBookmarked = bookmarked }
            }
        }
        // The feed's JSON of the item, with the feed and section it was shown in
        val json = JsonParser.parseString(card.rawJson ?: Gson().toJson(card)).asJsonObject.apply {
            addProperty("articleFeedGuid", card.articleFeedGuid)
            if (!has("sectionName")) addProperty("sectionName", card.sectionName)
        }.toString()
        viewModelScope.launch {
            bookmarkArticleUsecase(card.uniqueId, card.articleFeedGuid, type, json, bookmarked)
        }
    }

    fun trackArchiveScreenEvent() = track("archive_screen_view")

    fun trackSectionView(section: Pair<DataItem?, String?>) =
        track("section_view", "%SECTION%" to section.second, "%SUBSECTION%" to section.first?.name)

    fun trackCoreSectionUpdated(section: Pair<DataItem?, String?>) =
        track("core_section_updated", "%SECTION%" to section.second)

    fun trackNewsTabEvent(dataItem: DataItem, navType: String) =
        track("news_tab", "%SUBSECTION%" to dataItem.name, "%NAVTYPE%" to navType)

    fun trackMoreArticlesClicked(page: Int?) = track("more_articles_clicked", "%PAGE%" to page)

    fun trackHomePageUseAnalyticsUid(guid: String) = track("home_page_use", "%UID%" to guid)

    fun trackLandedOnFeedScreen(guid: String?) = track("landed_on_feed_screen", "%FEEDGUID%" to guid)

    fun trackArticleShareEvent(card: ArticleCardData) =
        track("article_share", "%ARTICLEID%" to card.uniqueId, "%HEADLINE%" to card.headline)

    companion object {
        private const val TAG = "LiveScreenViewModel"
    }
}
