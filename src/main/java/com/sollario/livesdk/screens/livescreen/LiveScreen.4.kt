package com.sollario.livesdk.screens.livescreen

import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import com.sollario.livesdk.data.model.ArticleCardData
import com.sollario.livesdk.util.translation.TranslateString
import com.sollario.livesdk.viewmodels.LiveScreenViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun bookmarkArticle(
    card: ArticleCardData,
    snackbarHostState: SnackbarHostState?,
    coroutineScope: CoroutineScope,
    viewModel: LiveScreenViewModel,
    cancelBookmarkAction: () -> Unit
) {
    // Read before the toggle below, so the message describes the change just made rather than the
    // resulting state.
    val bookmarkRemoved = card.isBookmarked
    viewModel.changeArticleBookmarkStatus(card, "ARTICLE")
    // showSnackbar suspends until the snackbar is dismissed or its action is taken, hence the
    // coroutine.
    coroutineScope.launch {
        // A missing translation or a null host shows no snackbar, so the change stands with no
        // undo.
        val snackBarText = if (bookmarkRemoved) TranslateString.getTranslation("deletingArticleBookmark") else TranslateString.getTranslation("articleBookmarked")
        // Taking the snackbar action reverts the bookmark change
        if (snackBarText != null && snackbarHostState?.showSnackbar(snackBarText) == SnackbarResult.ActionPerformed) {
            cancelBookmarkAction()
            viewModel.changeArticleBookmarkStatus(card, "ARTICLE")
        }
    }
}

fun bookMarkVideo(
    card: ArticleCardData,
    snackbarHostState: SnackbarHostState?,
    coroutineScope: CoroutineScope,
    viewModel: LiveScreenViewModel,
    cancelBookmarkAction: () -> Unit
) {
    // Captured before the toggle, as for articles.
    val bookmarkRemoved = card.isBookmarked
    viewModel.changeArticleBookmarkStatus(card, "VIDEO")
    coroutineScope.launch {
        val snackBarText = if (bookmarkRemoved) TranslateString.getTranslation("deletingPuzzleBookmark") else "Bookmarking Video"
        // Taking the snackbar action reverts the bookmark change
        if (snackBarText != null && snackbarHostState?.showSnackbar(snackBarText) == SnackbarResult.ActionPerformed) {
            cancelBookmarkAction()
            viewModel.changeArticleBookmarkStatus(card, "VIDEO")
        }
    }
}
