package com.sollario.livesdk.data.model

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.google.gson.annotations.SerializedName

/**
 * One item of a feed as the live screen draws it: an article, a video, an advert or a section.
 * Read with Gson from the content server's feed (`feeds/<feedguid>.json`, a JSON array), whose
 * field names are the article viewer's (`uniqueID`, `headline`, ...); every field has a default so
 * absent fields keep it. The view model fills the feed, position and bookmark fields.
 */
data class ArticleCardData(
    @SerializedName("uniqueID") val uniqueId: String = "",
    val headline: String? = null,
    val summary: String? = null,
    val byline: String? = null,
    val authorImageUrl: String? = null,
    val imageUrl: String? = null,
    val videoUrl: String? = null,
    // The HTML a WebviewCard shows
    val html: String? = null,
    val shareLink: String? = null,
    val publishedDate: String? = null,
    val category: String? = null,
    // "free" for content everyone may read; any other value needs a login or a subscription
    val contentAccessLevel: String? = null,
    val cardInfo: CardInfo? = null,
    var sectionName: String? = null,
    var articleFeedGuid: String = "",
    // Position of the item in its feed, non-article items included
    var itemIndex: Int? = null,
) {
    // The item exactly as the feed sent it, kept for the bookmark store
    @Transient
    var rawJson: String? = null

    // State, so the cards drawing the article follow its bookmark wherever it changes
    @delegate:Transient
    var isBookmarked by mutableStateOf(false)
}

/** The card types that show no article of their own: they take no place among a feed's articles. */
val nonArticleCardTypes = listOf("Advert", "SectionGrid", "SectionRow", "SectionColumn", "SectionColumnAuthor")

/** How a feed item is drawn: its card type on phones and on tablets, and what the card shows. */
data class CardInfo(
    val cardPhone: String? = null,
    val cardTablet: String? = null,
    // The section a section card (SectionColumn, SectionRow, SectionGrid, SectionColumnAuthor) shows
    val section: CardSection? = null,
    // The ad unit of an Advert card
    val adUnitId: String? = null,
)

/** A section shown by a section card: its feed, its name and the articles it lists. */
data class CardSection(
    val feedGuid: String? = null,
    val name: String? = null,
    val articles: List<ArticleCardData>? = null,
)
