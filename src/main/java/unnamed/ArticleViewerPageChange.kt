package unnamed

import android.util.Log
import com.sollario.livesdk.viewmodels.ArticleViewerViewModel

/**
 * Page change handler for the article viewer pager.
 *
 * Behaviour:
 * 1. Extract current article for the provided [page].
 * 2. Log page / headline / bookmark status.
 * 3. Store a defensive copy (fallback to original reference if copy throws).
 * 4. Increment [refreshTrigger] and read [dataItem] back.
 */
internal class ArticleViewerPageChange(
    private val viewModel: ArticleViewerViewModel,
    private val dataItem: androidx.compose.runtime.MutableState<com.sollario.livesdk.article.ArticlesItem?>,
    private val refreshTrigger: androidx.compose.runtime.MutableState<Int>
) : (Int) -> Unit {
    override fun invoke(page: Int) {
        // A page outside the list's range makes get throw; a null list leaves the article, and so
        // dataItem, null.
        val currentArticle = viewModel.articleList.value?.get(page)
        Log.d(
            "ArticleViewerScreen",
            "Article pager changed to index $page, setting dataItem to: ${currentArticle?.headline}, bookmark status: ${currentArticle?.bookmarkStatus}"
        )
        val newItem = try { currentArticle?.copy() } catch (e: Exception) { currentArticle }
        dataItem.value = newItem
        // Incrementing always changes the value, so readers of the trigger recompose even when the
        // new item compares equal to the old one.
        refreshTrigger.value += 1
        @Suppress("UNUSED_EXPRESSION")
        dataItem.value // state read
    }
}
