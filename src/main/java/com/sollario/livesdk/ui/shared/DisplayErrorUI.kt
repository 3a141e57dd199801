package com.sollario.livesdk.ui.shared

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.sollario.livesdk.R
import com.sollario.livesdk.util.translation.TranslateString

/**
 * An error in place of content: the image at [errorImageURL] (a URL, or a path on the content
 * server) when there is one, a headline and a message. Missing texts fall back to the offline error, translated when the config has
 * "noInternetHeadline" and "noInternetMessage".
 */
@OptIn(ExperimentalGlideComposeApi::class)
@Composable
fun DisplayErrorUI(
    errorImageURL: String? = null,
    errorHeadline: String? = null,
    errorMessage: String? = null,
    useSecondaryFont: Boolean = false
) {
    val fontFamily = if (useSecondaryFont) FontFamily.Serif else FontFamily.Default
    val headline = errorHeadline ?: TranslateString.getTranslation("noInternetHeadline") ?: "No internet connection"
    val message = errorMessage ?: TranslateString.getTranslation("noInternetMessage")
        ?: "Check your connection and try again."
    Column(
        modifier = Modifier.fillMaxWidth().padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        if (!errorImageURL.isNullOrBlank()) {
            // A path without a scheme is on the content server (the content_base_url setting)
            val url = if ("://" in errorImageURL) errorImageURL else stringResource(R.string.content_base_url) + errorImageURL
            DisplayImageFromUrl(url = url, modifier = Modifier.height(160.dp))
        }
        if (headline.isNotEmpty()) {
            Text(
                headline,
                fontFamily = fontFamily,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium,
                textAlign = TextAlign.Center,
                modifier = Modifier.padding(top = 16.dp)
            )
        }
        if (message.isNotEmpty()) {
            Text(
                message,
                fontFamily = fontFamily,
                style = MaterialTheme.typography.bodyMedium,
                textAlign = TextAlign.Center,
                modifier = Modifier.padding(top = 8.dp)
            )
        }
    }
}
