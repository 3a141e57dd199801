package com.sollario.livesdk.usecases

import com.google.gson.JsonParser
import com.sollario.livesdk.data.dao.BookmarkDao
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/** Bookmarks an article (stores its JSON, marked as bookmarked) or removes its bookmark. */
class BookmarkArticleUsecase(private val bookmarkDao: BookmarkDao) {

    // Changes are stored in the order they were made, so an undo lands after what it undoes
    private val mutex = Mutex()

    suspend operator fun invoke(uniqueId: String, feedGuid: String?, type: String, json: String, bookmarked: Boolean) =
        mutex.withLock {
            withContext(Dispatchers.IO) {
                if (bookmarked) {
                    val stored = JsonParser.parseString(json).asJsonObject.apply { addProperty("bookmarkStatus", true) }
                    bookmarkDao.insert(uniqueId, feedGuid, type, stored.toString())
                } else {
                    bookmarkDao.delete(uniqueId)
                }
            }
        }

    suspend fun isBookmarked(uniqueId: String): Boolean = withContext(Dispatchers.IO) { bookmarkDao.isBookmarked(uniqueId) }
}
