package com.sollario.livesdk.usecases

import com.google.gson.Gson
import com.sollario.livesdk.article.ArticlesItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.URL

/**
 * Fetches one article's JSON from a link, for example a deep link's; a link without a scheme is
 * read against the content server. Network failures are thrown.
 */
class GetSingleArticleUseCase(private val baseUrl: String) {

    suspend operator fun invoke(articleUrl: String): ArticlesItem? = withContext(Dispatchers.IO) {
        val url = if (articleUrl.contains("://")) articleUrl else baseUrl + articleUrl.removePrefix("/")
        Gson().fromJson(URL(url).readText(), ArticlesItem::class.java)
    }
}
