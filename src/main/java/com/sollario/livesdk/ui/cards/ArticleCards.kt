/*
 * Article card layouts for the live screen, built from shared pieces: picture, section label,
 * headline, summary, byline and an actions row. Every card takes the same four callbacks; a tap on
 * the card's body calls handleCardOnClick, and the audio, share and bookmark callbacks go to
 * CardActions, the bookmark one with a function argument as well. Cards that take nullable data
 * draw nothing when it is null, so they also take no space.
 */
package com.sollario.livesdk.ui.cards

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.sollario.livesdk.data.model.ArticleCardData
import com.sollario.livesdk.data.model.CardInfo
import com.sollario.livesdk.ui.theme.LocalCustomColorPalette
import com.sollario.livesdk.viewmodels.LiveScreenViewModel

/** The lead card: a full-width picture, then the section, the headline, the summary and the byline. */
@Composable
fun LargeArticleCard(
    articleCardData: ArticleCardData?,
    handleCardOnClick: (ArticleCardData) -> Unit,
    handleCardAudioClick: (ArticleCardData) -> Unit,
    handleCardShareClick: (ArticleCardData) -> Unit,
    handleCardBookmarkClick: (ArticleCardData, () -> Unit) -> Unit,
) = LargeCard(articleCardData, centered = false, handleCardOnClick, handleCardAudioClick, handleCardShareClick, handleCardBookmarkClick)

/** The lead card with its text centred under the picture. */
@Composable
fun LargeArticleCardCentered(
    articleCardData: ArticleCardData?,
    handleCardOnClick: (ArticleCardData) -> Unit,
    handleCardAudioClick: (ArticleCardData) -> Unit,
    handleCardShareClick: (ArticleCardData) -> Unit,
    handleCardBookmarkClick: (ArticleCardData, () -> Unit) -> Unit,
) = LargeCard(articleCardData, centered = true, handleCardOnClick, handleCardAudioClick, handleCardShareClick, handleCardBookmarkClick)

/**
 * One layout for both lead cards: centered switches the column alignment, the text alignment and
 * the inner horizontal padding, 24 dp instead of 16 dp.
 */
@Composable
private fun LargeCard(
    articleCardData: ArticleCardData?,
    centered: Boolean,
    handleCardOnClick: (ArticleCardData) -> Unit,
    handleCardAudioClick: (ArticleCardData) -> Unit,
    handleCardShareClick: (ArticleCardData) -> Unit,
    handleCardBookmarkClick: (ArticleCardData, () -> Unit) -> Unit,
) {
    // Null data returns before anything is composed.
    val card = articleCardData ?: return
    val alignment = if (centered) Alignment.CenterHorizontally else Alignment.Start
    // Null leaves the text alignment to the label composables rather than forcing Start.
    val textAlign = if (centered) TextAlign.Center else null
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { handleCardOnClick(card) }
            .padding(bottom = 8.dp),
        horizontalAlignment = alignment
    ) {
        // The picture spans the full width above the text block.
        CardImage(card.imageUrl, Modifier.fillMaxWidth())
        Column(
            modifier = Modifier.padding(horizontal = if (centered) 24.dp else 16.dp, vertical = 12.dp),
            horizontalAlignment = alignment
        ) {
            CardSectionLabel(card.sectionName, textAlign = textAlign)
            // The lead headline is 24 sp, larger than the 16 sp used on list and side-by-side
            // cards.
            CardHeadline(card.headline, fontSize = 24.sp, textAlign = textAlign)
            CardSummary(card.summary, textAlign = textAlign)
            CardByline(card.byline, textAlign = textAlign)
        }
        // The actions sit below the padded text block, inset by 8 dp, inside the clickable column.
        CardActions(card, handleCardAudioClick, handleCardShareClick, handleCardBookmarkClick, Modifier.padding(horizontal = 8.dp))
    }
}

/** A text card with a small picture on the right. */
@Composable
fun LongArticleCard(
    articleCardData: ArticleCardData?,
    handleCardOnClick: (ArticleCardData) -> Unit,
    handleCardAudioClick: (ArticleCardData) -> Unit,
    handleCardShareClick: (ArticleCardData) -> Unit,
    handleCardBookmarkClick: (ArticleCardData, () -> Unit) -> Unit,
) {
    // As with the lead cards, null data draws nothing.
    val card = articleCardData ?: return
    // TextCard receives the callbacks and this row as its body.
    TextCard(card, handleCardOnClick, handleCardAudioClick, handleCardShareClick, handleCardBookmarkClick) {
        Row(verticalAlignment = Alignment.Top) {
            Column(modifier = Modifier.weight(1f)) {
                CardSectionLabel(card.sectionName)
                CardHeadline(card.headline)
                CardSummary(card.summary)
                CardByline(card.byline)
            }
            // Without a url, null or blank, the picture is left out and the weighted text column
            // takes the full width.
            if (!card.imageUrl.isNullOrBlank()) {
                // A square picture (ratio 1f), 110 dp wide, 12 dp from the text.
                CardImage(card.imageUrl, Modifier.padding(start = 12.dp).width(110.dp), ratio = 1f)
            }
        }
    }
}

/** A numbered headline of a list. */
@Composable
fun ListArticleCard(
    articleCardData: ArticleCardData,
    index: Int,
    handleCardOnClick: (ArticleCardData) -> Unit,
    handleCardAudioClick: (ArticleCardData) -> Unit,
    handleCardShareClick: (ArticleCardData) -> Unit,
    handleCardBookmarkClick: (ArticleCardData, () -> Unit) -> Unit,
) {
    TextCard(articleCardData, handleCardOnClick, handleCardAudioClick, handleCardShareClick, handleCardBookmarkClick) {
        Row(verticalAlignment = Alignment.Top) {
            // The number shown is index plus one, so the first card of the list reads 1.
            Text(
                text = (index + 1).toString(),
                color = LocalCustomColorPalette.current.accent,
                fontSize = 28.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(end = 12.dp)
            )
            // List cards carry only the section and the headline, no summary or byline.
            Column(modifier = Modifier.weight(1f)) {
                CardSectionLabel(articleCardData.sectionName)
                CardHeadline(articleCardData.headline, fontSize = 16.sp)
            }
        }
    }
}

/** Two articles side by side, each with its picture, section and headline. */
@Composable
fun VerticalSideBySide(
    card1Info: CardInfo?,
    card2Info: CardInfo?,
    thisCard: ArticleCardData,
    nextCard: ArticleCardData?,
    viewModel: LiveScreenViewModel,
    context: Context,
    sectionName: String?,
    index: Int,
    handleCardOnClick: (ArticleCardData) -> Unit,
    handleCardAudioClick: (ArticleCardData) -> Unit,
    handleCardShareClick: (ArticleCardData) -> Unit,
    handleCardBookmarkClick: (ArticleCardData, () -> Unit) -> Unit,
) {
    // Two equal columns with an 8 dp gap between them.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // A null nextCard still gets its weighted empty column, so thisCard keeps half the width
        // instead of stretching across the row.
        listOf(thisCard, nextCard).forEach { card ->
            Column(modifier = Modifier.weight(1f)) {
                if (card != null) {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { handleCardOnClick(card) }
                            .padding(horizontal = 8.dp)
                    ) {
                        CardImage(card.imageUrl, Modifier.fillMaxWidth().padding(bottom = 8.dp), ratio = 4f / 3f)
                        // A card without its own section name shows the sectionName passed to this
                        // layout.
                        CardSectionLabel(card.sectionName ?: sectionName)
                        CardHeadline(card.headline, fontSize = 16.sp)
                    }
                    // The actions are outside the clickable column, so a tap on them does not also
                    // call handleCardOnClick.
                    CardActions(card, handleCardAudioClick, handleCardShareClick, handleCardBookmarkClick)
                }
            }
        }
    }
}

/** The byline's picture, round, when the article has one. */
@Composable
internal fun AuthorImage(url: String?, size: Int = 48) {
    // A null or blank url draws nothing and takes no space.
    if (!url.isNullOrBlank()) {
        // A square picture clipped to a circle, size dp across, 48 dp by default.
        CardImage(url, Modifier.size(size.dp).clip(CircleShape), ratio = 1f)
    }
}
