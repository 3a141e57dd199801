package com.sollario.livesdk.usecases

import android.net.Uri
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.sollario.livesdk.data.model.ArticleCardData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.URL

/**
 * Fetches a feed from the content server, `<base>feeds/<feedguid>.json`: a JSON array of the feed's
 * items in order. Each item keeps its JSON as sent. Network failures are thrown to the caller.
 */
class GetArticlesForFeedUseCase(private val baseUrl: String) {

    suspend operator fun invoke(feedGuid: String): List<ArticleCardData> = withContext(Dispatchers.IO) {
        val gson = Gson()
        JsonParser.parseString(URL(baseUrl + "feeds/" + Uri.encode(feedGuid) + ".json").readText()).asJsonArray.map {
            gson.fromJson(it, ArticleCardData::class.java).apply { rawJson = it.toString() }
        }
    }
}
