package com.sollario.livesdk.usecases

import android.net.Uri
import com.google.gson.Gson
import com.sollario.livesdk.article.ArticlesItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.URL

/** Fetches an article of the printed (replica) edition, `<base>replica/<uniqueID>.json`. Network failures are thrown. */
class GetReplicaArticleUseCase(private val baseUrl: String) {

    suspend operator fun invoke(uniqueId: String): ArticlesItem? = withContext(Dispatchers.IO) {
        Gson().fromJson(URL(baseUrl + "replica/" + Uri.encode(uniqueId) + ".json").readText(), ArticlesItem::class.java)
    }
}
