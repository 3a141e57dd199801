/*
 * Cards for media and outside content: a video card that plays through a WebView taken from
 * VideoWebViewPool, an advert slot, and a card showing the feed item's own HTML. The video card
 * falls back to the card picture when there is no video url. Its tap target sits on the text
 * below, so the video keeps its own touches. The advert slot is a fixed 250dp grey box that
 * reports taps to onAdClicked.
 */
package com.sollario.livesdk.ui.cards

import android.content.Context
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import com.sollario.livesdk.data.model.ArticleCardData
import com.sollario.livesdk.screens.play.VideoWebViewPool
import com.sollario.livesdk.ui.shared.AdViewModel
import com.sollario.livesdk.ui.theme.LocalCustomColorPalette
import com.sollario.livesdk.util.translation.TranslateString
import com.sollario.livesdk.viewmodels.AbstractViewModel
import com.sollario.livesdk.viewmodels.LiveScreenViewModel

/** A video, played in a WebView of the video pool, with its headline; without a video url, its picture. */
@Composable
fun LargeVideoCard(
    card: ArticleCardData,
    viewModel: LiveScreenViewModel,
    handleCardOnClick: (ArticleCardData) -> Unit,
    handleCardAudioClick: (ArticleCardData) -> Unit,
    handleCardShareClick: (ArticleCardData) -> Unit,
    handleCardBookmarkClick: (ArticleCardData, () -> Unit) -> Unit,
) {
    Column(modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp)) {
        val videoUrl = card.videoUrl
        if (!videoUrl.isNullOrBlank()) {
            // factory runs when the view first enters the composition. The pooled WebView is
            // detached from any earlier parent first, because Android throws when a view that
            // still has a parent is added to another.
            AndroidView(
                factory = { context ->
                    VideoWebViewPool.getWebView(context, videoUrl).also { (it.parent as? ViewGroup)?.removeView(it) }
                },
                modifier = Modifier.fillMaxWidth().aspectRatio(16f / 9f)
            )
        } else {
            CardImage(card.imageUrl, Modifier.fillMaxWidth())
        }
        // Only this text block opens the article; the video above does not.
        Column(
            modifier = Modifier
                .clickable { handleCardOnClick(card) }
                .padding(horizontal = 16.dp, vertical = 12.dp)
        ) {
            CardSectionLabel(card.sectionName)
            CardHeadline(card.headline, fontSize = 20.sp)
            CardSummary(card.summary)
        }
        // This 8dp, plus each icon's own 8dp padding, places the glyphs 16dp in, matching the text
        // inset above.
        CardActions(card, handleCardAudioClick, handleCardShareClick, handleCardBookmarkClick, Modifier.padding(horizontal = 8.dp))
    }
}

/**
 * An advert slot. No ad service is part of the app, so the slot shows a plain stand-in naming its
 * ad unit; callback hides the slot.
 */
@Composable
fun AdvertCard(
    articleCardData: ArticleCardData,
    viewModel: AbstractViewModel,
    context: Context,
    onAdClicked: () -> Unit,
    index: Int,
    adViewModel: AdViewModel,
    callback: () -> Unit,
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp)
            .height(250.dp)
            .background(LocalCustomColorPalette.current.placeHolderColor)
            .clickable { onAdClicked() },
        contentAlignment = Alignment.Center
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // The translated label is used when TranslateString has one, otherwise the English
            // word. The ad unit id comes from cardInfo and is empty when missing.
            Text(
                text = TranslateString.getTranslation("advertisement") ?: "Advertisement",
                color = LocalCustomColorPalette.current.uniqueGrayColor,
                fontSize = 12.sp
            )
            Text(
                text = articleCardData.cardInfo?.adUnitId ?: "",
                color = LocalCustomColorPalette.current.uniqueGrayColor,
                fontSize = 10.sp
            )
        }
    }
}

/** HTML the feed item carries, in a WebView. */
@Composable
fun WebViewCard(article: ArticleCardData) {
    // The HTML is loaded once, when factory creates the WebView. With no update block, a
    // recomposition with different html does not reload it. A null html loads as an empty
    // document.
    AndroidView(
        factory = { context ->
            WebView(context).apply {
                loadDataWithBaseURL(null, article.html ?: "", "text/html", "utf-8", null)
            }
        },
        modifier = Modifier
            .fillMaxWidth()
            .height(300.dp)
            .padding(vertical = 8.dp)
    )
}
