package com.sollario.livesdk.usecases

import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.URL

/**
 * Fetches an article's HTML page from the content server: `<articlebaseurl><uniqueID>.html`, with
 * the template theme (for example "ps-dark-mode") as the `templateTheme` query parameter when there
 * is one. Without an articlebaseurl in the config, the server's own `articles/` path is used.
 * Network failures are thrown to the caller.
 */
class GetHtmlForCurrentPageUseCase(private val baseUrl: String) {

    fun buildUrl(articleBaseUrl: String?, uniqueID: String, templateTheme: String): String {
        val base = articleBaseUrl?.takeIf { it.isNotBlank() } ?: (baseUrl + "articles/")
        val url = base + Uri.encode(uniqueID) + ".html"
        return if (templateTheme.isEmpty()) url else url + "?templateTheme=" + Uri.encode(templateTheme)
    }

    suspend operator fun invoke(articleBaseUrl: String?, uniqueID: String, templateTheme: String): String =
        withContext(Dispatchers.IO) {
            URL(buildUrl(articleBaseUrl, uniqueID, templateTheme)).readText()
        }
}
