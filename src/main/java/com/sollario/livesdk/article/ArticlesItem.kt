package com.sollario.livesdk.article

/**
 * One article of a feed as the article viewer pages through it. Every field has a default, so
 * Gson (which uses the no-argument constructor) leaves absent fields at these values.
 */
data class ArticlesItem(
    val uniqueID: String? = null,
    val headline: String? = null,
    val shareLink: String? = null,
    val sectionName: String? = null,
    val category: String? = null,
    val byline: String? = null,
    val publishedDate: String? = null,
    val imageUrl: String? = null,
    // Image URLs of the article's gallery
    val images: List<String>? = null,
    // "free" for content everyone may read; any other value needs a login or a subscription
    val contentAccessLevel: String? = null,
    // True when the article is a link to load rather than HTML from the content server
    val isLoadArticleUrl: Boolean = false,
    val articleFeedGuid: String? = null,
    var bookmarkStatus: Boolean = false,
    // Analytics values, filled when the gallery opens (see getAdditionalData)
    var additionalData: HashMap<String, String>? = null
)
