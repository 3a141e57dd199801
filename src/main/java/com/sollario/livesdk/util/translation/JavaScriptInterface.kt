package com.sollario.livesdk.util.translation

import android.webkit.JavascriptInterface

/**
 * Bridge the article page script calls to report the page (article index) the reader is on.
 */
class JavaScriptInterface(private val onPageIndex: (Int) -> Unit) {

    /** A value that is not a number is ignored. */
    @JavascriptInterface
    fun setPageIndex(page: String?) {
        page?.trim()?.toIntOrNull()?.let { onPageIndex(it) }
    }
}
