/*
 * Fetches and parses one article's JSON from the content server.
 */
package com.sollario.livesdk.usecases

import android.net.Uri
import com.google.gson.Gson
import com.sollario.livesdk.article.ArticlesItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.URL

/** Fetches one article by its id, `<base>articles/<uniqueID>.json`. Network failures are thrown. */
class GetArticleByIdUseCase(private val baseUrl: String) {

    /**
     * The request runs on the IO dispatcher.
     */
    suspend operator fun invoke(uniqueId: String): ArticlesItem? = withContext(Dispatchers.IO) {
        // Uri.encode keeps the id in one path segment, for example "a b" becomes "a%20b".
        Gson().fromJson(URL(baseUrl + "articles/" + Uri.encode(uniqueId) + ".json").readText(), ArticlesItem::class.java)
    }
}
