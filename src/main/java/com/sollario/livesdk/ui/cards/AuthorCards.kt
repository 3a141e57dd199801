/*
 * Three Compose cards for articles shown with their author. Each builds a body from the picture,
 * byline, headline and summary pieces and hands it to TextCard as content. TextCard adds the tap
 * target that opens the article and the audio, share and bookmark buttons below the body.
 * AuthorArticleCard wires those taps to the LiveScreenViewModel itself. The two long cards take
 * their handlers from the caller and draw nothing when given a null card.
 */
package com.sollario.livesdk.ui.cards

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.sollario.livesdk.data.model.ArticleCardData
import com.sollario.livesdk.viewmodels.LiveScreenViewModel

/**
 * An opinion card: the author's picture and name, then the headline and the summary. It opens,
 * reads aloud and shares through the view model itself.
 */
@Composable
fun AuthorArticleCard(
    context: Context,
    sectionName: String?,
    articleCardData: ArticleCardData,
    viewModel: LiveScreenViewModel,
    nonArticleCount: Int,
    handleCardBookmarkClick: (ArticleCardData, () -> Unit) -> Unit,
) {
    // The first lambda opens the article through the view model. The list position it passes is
    // the item's index minus nonArticleCount: itemIndex 7 with nonArticleCount 2 gives 5, and a
    // null itemIndex counts as 0 before the subtraction.
    TextCard(
        articleCardData,
        {
            viewModel.selectArticle(
                it.uniqueId,
                "",
                it.articleFeedGuid,
                (it.itemIndex ?: 0) - nonArticleCount,
                sectionName,
                it.category,
                it
            )
        },
        { viewModel.pressedAudio(it) },
        { viewModel.pressedShare(it, context) },
        handleCardBookmarkClick
    ) {
        // Picture and byline share a vertically centred row, with the byline set at 14sp rather
        // than CardByline's 12sp default.
        Row(verticalAlignment = Alignment.CenterVertically) {
            AuthorImage(articleCardData.authorImageUrl)
            CardByline(articleCardData.byline, Modifier.padding(start = 12.dp), fontSize = 14.sp)
        }
        CardHeadline(articleCardData.headline, modifier = Modifier.padding(top = 8.dp))
        CardSummary(articleCardData.summary)
    }
}

/** A long text card whose byline comes with the author's picture on the right. */
@Composable
fun LongAuthorArticleCard(
    articleCardData: ArticleCardData?,
    handleCardOnClick: (ArticleCardData) -> Unit,
    handleCardAudioClick: (ArticleCardData) -> Unit,
    handleCardShareClick: (ArticleCardData) -> Unit,
    handleCardBookmarkClick: (ArticleCardData, () -> Unit) -> Unit,
) {
    // A null card returns before anything is composed, so the slot takes no space.
    val card = articleCardData ?: return
    TextCard(card, handleCardOnClick, handleCardAudioClick, handleCardShareClick, handleCardBookmarkClick) {
        Row(verticalAlignment = Alignment.Top) {
            // weight(1f) gives the text column all the width the 72dp picture leaves, which keeps
            // the picture at the right edge.
            Column(modifier = Modifier.weight(1f)) {
                CardSectionLabel(card.sectionName)
                CardHeadline(card.headline)
                CardByline(card.byline)
            }
            Column(modifier = Modifier.padding(start = 12.dp)) {
                AuthorImage(card.authorImageUrl, size = 72)
            }
        }
    }
}

/** A long card led by its author: the name large above the headline, with the picture beside it. */
@Composable
fun LongAuthorFocusedLongArticleCard(
    articleCardData: ArticleCardData?,
    handleCardOnClick: (ArticleCardData) -> Unit,
    handleCardAudioClick: (ArticleCardData) -> Unit,
    handleCardShareClick: (ArticleCardData) -> Unit,
    handleCardBookmarkClick: (ArticleCardData, () -> Unit) -> Unit,
) {
    val card = articleCardData ?: return
    TextCard(card, handleCardOnClick, handleCardAudioClick, handleCardShareClick, handleCardBookmarkClick) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            AuthorImage(card.authorImageUrl, size = 56)
            // The byline is drawn through CardHeadline at 20sp, so the author's name is bold and
            // ellipsised after two lines. It sits above the 17sp headline.
            CardHeadline(card.byline, fontSize = 20.sp, modifier = Modifier.padding(start = 12.dp), maxLines = 2)
        }
        CardHeadline(card.headline, fontSize = 17.sp, modifier = Modifier.padding(top = 8.dp))
        CardSummary(card.summary)
    }
}
