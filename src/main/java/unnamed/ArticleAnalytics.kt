package unnamed

import com.sollario.livesdk.article.ArticlesItem
import com.sollario.livesdk.SollaRioSdk

/** The article's values that analytics events carry, keyed by their tracking placeholders. */
fun getAdditionalData(item: ArticlesItem?): HashMap<String, String> {
    val data = hashMapOf<String, String>()
    item?.uniqueID?.let { data["%UNIQUE_ID%"] = it }
    item?.headline?.let { data["%HEADLINE%"] = it }
    item?.sectionName?.let { data["%SECTION%"] = it }
    item?.category?.let { data["%CATEGORY%"] = it }
    item?.byline?.let { data["%AUTHOR%"] = it }
    item?.publishedDate?.let { data["%DATE%"] = it }
    item?.contentAccessLevel?.let { data["%ACCESS_LEVEL%"] = it }
    return data
}

/** Gathers the analytics values of the article on screen. */
object DatasourceFactory {
    fun startFetchAdditionalDataForAnalytics(item: ArticlesItem?, feedGuid: String): HashMap<String, String> {
        val data = getAdditionalData(item)
        data["%FEED_GUID%"] = feedGuid
        AnalyticsPayloadManagerViewModel.additionalData = data
        return data
    }
}

/** Sends article events to the SDK's tracking manager; without one nothing is sent. */
object AnalyticsPayloadManagerViewModel {
    const val ARTICLE_VIEW_EVENT = "article.view"

    /** What the last fetch gathered (the article's values with its feed guid), sent with the next article view. */
    var additionalData: Map<String, String>? = null

    fun sendArticleAnalytics(item: ArticlesItem?, source: String, page: Int) {
        val params = hashMapOf<String, Any?>()
        params.putAll(additionalData ?: getAdditionalData(item))
        params["%SOURCE%"] = source
        params["%PAGE_INDEX%"] = page
        trackEvent(ARTICLE_VIEW_EVENT, params)
    }

    fun trackEvent(eventName: String, params: HashMap<String, Any?>) {
        SollaRioSdk.sollaRioSdkContainer.trackingManager?.trackEvent(eventName, params)
    }
}
