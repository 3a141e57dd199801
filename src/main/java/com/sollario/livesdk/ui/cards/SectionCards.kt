/*
 * Section cards show another section's articles as a list, a sideways row or a two-column grid,
 * each under a header with the section's name. The private extension properties read the feed
 * guid, title and articles from cardInfo.section, with fallbacks. Every tap, on the header or on
 * any article, goes to handleCardAction with the section's values rather than the tapped
 * article's. Articles keep their own audio and bookmark buttons but get no share button. The two
 * list cards share one private SectionColumn, chosen by withAuthor.
 */
package com.sollario.livesdk.ui.cards

import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.sollario.livesdk.data.model.ArticleCardData
import com.sollario.livesdk.viewmodels.LiveScreenViewModel

// Section cards show another section's articles; tapping the card opens that section.

private val ArticleCardData.sectionFeedGuid: String
    get() = cardInfo?.section?.feedGuid ?: ""

/**
 * The title falls back to the card's own headline, then to an empty string, so the header always
 * has a Text.
 */
private val ArticleCardData.sectionTitle: String
    get() = cardInfo?.section?.name ?: headline ?: ""

/**
 * A missing section or article list gives an empty list, and the header then shows with no
 * articles under it.
 */
private val ArticleCardData.sectionArticles: List<ArticleCardData>
    get() = cardInfo?.section?.articles.orEmpty()

/** A section's articles one under the other. */
@Composable
fun SectionColumnCard(
    viewModel: LiveScreenViewModel,
    article: ArticleCardData,
    handleCardAction: (String) -> Unit,
    handleCardAudioClick: (ArticleCardData) -> Unit,
    handleCardBookmarkClick: (ArticleCardData, () -> Unit) -> Unit,
) {
    SectionColumn(article, withAuthor = false, handleCardAction, handleCardAudioClick, handleCardBookmarkClick)
}

/** A section's articles in a row that scrolls sideways. */
@Composable
fun SectionRowCard(
    viewModel: LiveScreenViewModel,
    snackbarHostState: SnackbarHostState?,
    article: ArticleCardData,
    handleCardAction: (String, String) -> Unit,
    handleCardAudioClick: (ArticleCardData) -> Unit,
    handleCardBookmarkClick: (ArticleCardData, () -> Unit) -> Unit,
) {
    Column(modifier = Modifier.fillMaxWidth()) {
        // Both the header and each article call handleCardAction with the feed guid first and the
        // title second.
        SectionCardHeader(article.sectionTitle) { handleCardAction(article.sectionFeedGuid, article.sectionTitle) }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .horizontalScroll(rememberScrollState())
                .padding(horizontal = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Each article is 220dp wide whatever the screen size, so the row scrolls once their
            // total width passes the screen.
            article.sectionArticles.forEach { card ->
                Column(
                    modifier = Modifier
                        .width(220.dp)
                        .clickable { handleCardAction(article.sectionFeedGuid, article.sectionTitle) }
                        .padding(horizontal = 8.dp)
                ) {
                    CardImage(card.imageUrl, Modifier.fillMaxWidth().padding(bottom = 8.dp))
                    CardHeadline(card.headline, fontSize = 15.sp, maxLines = 3)
                    // Passing null as the share handler drops the share button. The audio and
                    // bookmark buttons act on this article, not on the section card.
                    CardActions(card, handleCardAudioClick, null, handleCardBookmarkClick)
                }
            }
        }
    }
}

/** A section's articles two by two. */
@Composable
fun SectionGridCard(
    viewModel: LiveScreenViewModel,
    article: ArticleCardData,
    index: Int,
    handleCardAction: (String, String) -> Unit,
    handleCardAudioClick: (ArticleCardData) -> Unit,
    handleCardBookmarkClick: (ArticleCardData, () -> Unit) -> Unit,
) {
    Column(modifier = Modifier.fillMaxWidth()) {
        SectionCardHeader(article.sectionTitle) { handleCardAction(article.sectionTitle, article.sectionFeedGuid) }
        // chunked(2) pairs the articles in order: five articles give rows of 2, 2 and 1, and an
        // empty list gives no rows.
        article.sectionArticles.chunked(2).forEach { pair ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                pair.forEach { card ->
                    Column(
                        modifier = Modifier
                            .weight(1f)
                            .clickable { handleCardAction(article.sectionTitle, article.sectionFeedGuid) }
                            .padding(8.dp)
                    ) {
                        // Pictures here use 4:3 instead of CardImage's 16:9 default.
                        CardImage(card.imageUrl, Modifier.fillMaxWidth().padding(bottom = 8.dp), ratio = 4f / 3f)
                        CardHeadline(card.headline, fontSize = 15.sp, maxLines = 3)
                        CardActions(card, handleCardAudioClick, null, handleCardBookmarkClick)
                    }
                }
                // An odd last article keeps its half width
                if (pair.size == 1) Column(modifier = Modifier.weight(1f)) {}
            }
        }
    }
}

/** A section's articles one under the other, each with its author's picture and name. */
@Composable
fun SectionColumnAuthorCard(
    viewModel: LiveScreenViewModel,
    article: ArticleCardData,
    handleCardAction: (String) -> Unit,
    handleCardAudioClick: (ArticleCardData) -> Unit,
    handleCardBookmarkClick: (ArticleCardData, () -> Unit) -> Unit,
) {
    SectionColumn(article, withAuthor = true, handleCardAction, handleCardAudioClick, handleCardBookmarkClick)
}

/**
 * Shared body of the two list cards. withAuthor true puts a 40dp picture and byline row above a
 * 16sp headline with a 4dp gap; false shows the headline alone. handleCardAction gets only the
 * feed guid, from the header and the rows alike.
 */
@Composable
private fun SectionColumn(
    article: ArticleCardData,
    withAuthor: Boolean,
    handleCardAction: (String) -> Unit,
    handleCardAudioClick: (ArticleCardData) -> Unit,
    handleCardBookmarkClick: (ArticleCardData, () -> Unit) -> Unit,
) {
    Column(modifier = Modifier.fillMaxWidth()) {
        SectionCardHeader(article.sectionTitle) { handleCardAction(article.sectionFeedGuid) }
        article.sectionArticles.forEach { card ->
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { handleCardAction(article.sectionFeedGuid) }
                    .padding(horizontal = 16.dp)
            ) {
                if (withAuthor) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        AuthorImage(card.authorImageUrl, size = 40)
                        CardByline(card.byline, Modifier.padding(start = 8.dp))
                    }
                    CardHeadline(card.headline, fontSize = 16.sp, modifier = Modifier.padding(top = 4.dp))
                } else {
                    CardHeadline(card.headline, fontSize = 16.sp)
                }
                CardActions(card, handleCardAudioClick, null, handleCardBookmarkClick)
            }
        }
    }
}
