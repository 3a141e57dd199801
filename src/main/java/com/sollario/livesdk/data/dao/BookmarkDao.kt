/*
 * Stores bookmarks in one SQLite table keyed by the item's unique id, each row keeping the JSON as
 * received and when it was saved. Inserting an id already stored replaces its row, so an item is
 * kept once and a re-save moves it to the top of getAll, which reads newest first.
 */
package com.sollario.livesdk.data.dao

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/** One stored bookmark: the article's id, its feed, its type ("ARTICLE" or "VIDEO") and its JSON. */
data class BookmarkEntity(
    val uniqueId: String,
    val feedGuid: String?,
    val type: String,
    val json: String,
    val savedAt: Long
)

/** The bookmark store: one row per article, in an SQLite database of the app's own. */
class BookmarkDao(context: Context) : SQLiteOpenHelper(context, "bookmarks.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE bookmarks (unique_id TEXT PRIMARY KEY NOT NULL, feed_guid TEXT, " +
                "type TEXT NOT NULL, json TEXT NOT NULL, saved_at INTEGER NOT NULL)"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    /** Stores the article, replacing the row it may already have. */
    fun insert(uniqueId: String, feedGuid: String?, type: String, json: String) {
        val values = ContentValues().apply {
            put("unique_id", uniqueId)
            put("feed_guid", feedGuid)
            put("type", type)
            put("json", json)
            put("saved_at", System.currentTimeMillis())
        }
        // CONFLICT_REPLACE drops the old row and writes a new one, so both saved_at and rowid are
        // fresh.
        writableDatabase.insertWithOnConflict("bookmarks", null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    fun delete(uniqueId: String) {
        writableDatabase.delete("bookmarks", "unique_id = ?", arrayOf(uniqueId))
    }

    /**
     * moveToFirst is false on an empty result, and use closes the cursor in both cases.
     */
    fun isBookmarked(uniqueId: String): Boolean =
        readableDatabase.rawQuery("SELECT 1 FROM bookmarks WHERE unique_id = ?", arrayOf(uniqueId)).use { it.moveToFirst() }

    /** Every bookmark, the latest first. */
    fun getAll(): List<BookmarkEntity> =
        readableDatabase.rawQuery(
            "SELECT unique_id, feed_guid, type, json, saved_at FROM bookmarks ORDER BY saved_at DESC, rowid DESC", null
        ).use { cursor ->
            val list = mutableListOf<BookmarkEntity>()
            // Two saves in the same millisecond are ordered by rowid, so the later one still comes
            // first.
            while (cursor.moveToNext()) {
                // Indices follow the SELECT list; feed_guid alone may be null.
                list.add(
                    BookmarkEntity(
                        cursor.getString(0),
                        if (cursor.isNull(1)) null else cursor.getString(1),
                        cursor.getString(2),
                        cursor.getString(3),
                        cursor.getLong(4)
                    )
                )
            }
            list
        }
}
