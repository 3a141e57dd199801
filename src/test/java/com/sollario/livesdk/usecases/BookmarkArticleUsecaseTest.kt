/*
 * Tests BookmarkArticleUsecase against a real BookmarkDao on the Robolectric application context.
 * The last argument of the invoke call chooses between storing and removing a bookmark. The test
 * checks that repeated stores leave one row per article id, and that stored JSON is marked as
 * bookmarked.
 */
package com.sollario.livesdk.usecases

import androidx.test.core.app.ApplicationProvider
import com.sollario.livesdk.data.dao.BookmarkDao
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BookmarkArticleUsecaseTest {
    @Test
    fun toggleUndoAndOneRowPerArticle() = runBlocking {
        val dao = BookmarkDao(ApplicationProvider.getApplicationContext())
        val usecase = BookmarkArticleUsecase(dao)
        val json = """{"uniqueID":"a1","headline":"One"}"""

        // Toggled twice: stored, then gone
        usecase("a1", "feed", "ARTICLE", json, true)
        assertTrue(usecase.isBookmarked("a1"))
        usecase("a1", "feed", "ARTICLE", json, false)
        assertFalse(usecase.isBookmarked("a1"))

        // Stored twice: one row, marked as bookmarked; an undo of the second removes it
        usecase("a1", "feed", "ARTICLE", json, true)
        usecase("a1", "feed", "ARTICLE", json, true)
        usecase("b2", null, "VIDEO", """{"uniqueID":"b2"}""", true)
        // Both lists are sorted because the DAO's row order is not asserted.
        assertEquals(listOf("b2", "a1").sorted(), dao.getAll().map { it.uniqueId }.sorted())
        // The JSON passed in has no bookmarkStatus field, so the stored row gains
        // "bookmarkStatus":true when it is saved.
        assertTrue(dao.getAll().first { it.uniqueId == "a1" }.json.contains("\"bookmarkStatus\":true"))
        usecase("b2", null, "VIDEO", """{"uniqueID":"b2"}""", false)
        assertEquals(listOf("a1"), dao.getAll().map { it.uniqueId })
        // Closing the DAO releases its storage at the end of the test.
        dao.close()
    }
}
