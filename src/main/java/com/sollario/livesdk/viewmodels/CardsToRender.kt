package com.sollario.livesdk.viewmodels

import com.sollario.livesdk.appconfig.DataItem
import com.sollario.livesdk.data.model.ArticleCardData

/** One card of a live screen page: its type, the feed item(s) it draws and the subsection it is on. */
data class CardsToRender(
    val cardType: String,
    val articleCards: List<ArticleCardData>,
    val dataItem: DataItem
)
