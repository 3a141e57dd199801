package com.sollario.livesdk.util

import android.webkit.JavascriptInterface
import com.sollario.livesdk.viewmodels.ArticleViewerViewModel

/**
 * Bridge the article page script calls when the home screen widget should be refreshed. The call
 * arrives on the WebView's JavaScript thread; [onUpdateWidget] decides where it runs.
 */
class AndroidWidgetInterface(
    private val viewModel: ArticleViewerViewModel,
    private val onUpdateWidget: () -> Unit
) {

    @JavascriptInterface
    fun updateWidget() {
        onUpdateWidget()
    }

    /** The index of the article on screen, for the page script. */
    @JavascriptInterface
    fun currentPageIndex(): Int = viewModel.pageIndex
}
