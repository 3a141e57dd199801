package com.sollario.livesdk.usecases

import com.google.gson.Gson
import com.sollario.livesdk.article.ArticlesItem
import com.sollario.livesdk.data.dao.BookmarkDao
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The stored (bookmarked) articles, the latest first, as the article viewer and my content read them. */
class GetArticlesForFeedInDBUseCase(private val bookmarkDao: BookmarkDao) {

    suspend operator fun invoke(): List<ArticlesItem> = withContext(Dispatchers.IO) {
        val gson = Gson()
        bookmarkDao.getAll().map { gson.fromJson(it.json, ArticlesItem::class.java).apply { bookmarkStatus = true } }
    }
}
