package com.sollario.livesdk.screens.play

import android.annotation.SuppressLint
import android.content.Context
import android.webkit.WebView

/**
 * The WebViews that play videos, one per video url, kept while the screen that shows them stays.
 * Clearing the pool (on navigation) destroys them, which stops their playback.
 */
object VideoWebViewPool {
    private val pool = mutableMapOf<String, WebView>()

    @SuppressLint("SetJavaScriptEnabled")
    fun getWebView(context: Context, url: String): WebView =
        pool.getOrPut(url) {
            WebView(context).apply {
                settings.javaScriptEnabled = true
                settings.mediaPlaybackRequiresUserGesture = true
                loadUrl(url)
            }
        }

    fun clearPool() {
        pool.values.forEach { it.destroy() }
        pool.clear()
    }
}
