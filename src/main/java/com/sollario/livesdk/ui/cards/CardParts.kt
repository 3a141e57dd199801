/*
 * Building blocks shared by the live screen's cards: vector icons drawn on a 24-unit grid, the
 * TextCard frame, the row of action buttons, and the text, image, header and placeholder pieces.
 * TextCard makes the whole card one tap target, composes the caller's content and then
 * CardActions. The text pieces take their colours from LocalCustomColorPalette. CardSectionLabel,
 * CardSummary and CardByline draw nothing for a null or blank string, while CardHeadline still
 * lays out an empty Text.
 */
package com.sollario.livesdk.ui.cards

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.sollario.livesdk.R
import com.sollario.livesdk.data.model.ArticleCardData
import com.sollario.livesdk.ui.shared.DisplayImageFromUrl
import com.sollario.livesdk.ui.theme.LocalCustomColorPalette

// The pieces the live screen's cards are made of.

internal fun cardIcon(name: String, filled: Boolean, build: androidx.compose.ui.graphics.vector.PathBuilder.() -> Unit): ImageVector =
    ImageVector.Builder(name, 24.dp, 24.dp, 24f, 24f).path(
        fill = if (filled) SolidColor(Color.Black) else null,
        stroke = SolidColor(Color.Black),
        strokeLineWidth = 2f,
        strokeLineCap = StrokeCap.Round,
        strokeLineJoin = StrokeJoin.Round,
        pathBuilder = build
    ).build()

/**
 * One outline serves both bookmark icons, so they match and differ only in fill. It runs along the
 * top at y 3, down both sides to y 21, and has a notch rising to (12, 16.5) between the two lower
 * corners.
 */
private fun bookmarkPath(builder: androidx.compose.ui.graphics.vector.PathBuilder) = builder.apply {
    moveTo(6f, 3f)
    lineTo(18f, 3f)
    lineTo(18f, 21f)
    lineTo(12f, 16.5f)
    lineTo(6f, 21f)
    close()
}

/**
 * Both icons draw the stroke, and the filled one also fills the same path, which gives the saved
 * look.
 */
internal val BookmarkIcon = cardIcon("Bookmark", filled = false) { bookmarkPath(this) }
internal val BookmarkedIcon = cardIcon("Bookmarked", filled = true) { bookmarkPath(this) }
/**
 * The moveTo calls split the glyph into three unjoined strokes: an open tray, a stem from y 15 up
 * to y 4, and an arrowhead meeting the stem's top. It is left unfilled because a fill would close
 * the tray.
 */
internal val ShareIcon = cardIcon("Share", filled = false) {
    moveTo(5f, 11f)
    lineTo(5f, 20f)
    lineTo(19f, 20f)
    lineTo(19f, 11f)
    moveTo(12f, 15f)
    lineTo(12f, 4f)
    moveTo(8f, 8f)
    lineTo(12f, 4f)
    lineTo(16f, 8f)
}

/** A text card: the whole card opens its article; its content, then its buttons. */
@Composable
internal fun TextCard(
    card: ArticleCardData,
    handleCardOnClick: (ArticleCardData) -> Unit,
    handleCardAudioClick: (ArticleCardData) -> Unit,
    handleCardShareClick: (ArticleCardData) -> Unit,
    handleCardBookmarkClick: (ArticleCardData, () -> Unit) -> Unit,
    content: @Composable ColumnScope.() -> Unit,
) {
    // clickable comes before padding, so the padded margin is part of the tap area. The icon
    // buttons inside have their own clickable, so a tap on one goes to that button and not to
    // handleCardOnClick.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { handleCardOnClick(card) }
            .padding(start = 16.dp, end = 16.dp, top = 12.dp)
    ) {
        content()
        CardActions(card, handleCardAudioClick, handleCardShareClick, handleCardBookmarkClick)
    }
}

/** The audio, share and bookmark buttons of a card; the bookmark shows its state at once and the undo puts it back. */
@Composable
internal fun CardActions(
    card: ArticleCardData,
    handleCardAudioClick: (ArticleCardData) -> Unit,
    handleCardShareClick: ((ArticleCardData) -> Unit)?,
    handleCardBookmarkClick: (ArticleCardData, () -> Unit) -> Unit,
    modifier: Modifier = Modifier,
) {
    val tint = LocalCustomColorPalette.current.iconTintColor
    // A local copy of the bookmark state lets the icon change on tap before the handler answers.
    // Keying remember on the card and its isBookmarked value starts the state over when new data
    // arrives.
    var bookmarked by remember(card, card.isBookmarked) { mutableStateOf(card.isBookmarked) }
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.End,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            painter = painterResource(R.drawable.headphones),
            contentDescription = "Listen",
            tint = tint,
            modifier = Modifier
                .clickable { handleCardAudioClick(card) }
                .padding(8.dp)
                .size(20.dp)
        )
        // Callers pass null to leave out the share button; the listen and bookmark buttons are
        // drawn in every case.
        handleCardShareClick?.let { share ->
            Icon(
                imageVector = ShareIcon,
                contentDescription = "Share",
                tint = tint,
                modifier = Modifier
                    .clickable { share(card) }
                    .padding(8.dp)
                    .size(20.dp)
            )
        }
        Icon(
            imageVector = if (bookmarked) BookmarkedIcon else BookmarkIcon,
            contentDescription = if (bookmarked) "Remove bookmark" else "Bookmark",
            tint = tint,
            modifier = Modifier
                .clickable {
                    // The flip happens first, and the handler then gets an undo lambda that flips
                    // it again. A card at false shows filled at once, and returns to false if the
                    // handler calls undo.
                    bookmarked = !bookmarked
                    handleCardBookmarkClick(card) { bookmarked = !bookmarked }
                }
                .padding(8.dp)
                .size(20.dp)
        )
    }
}

@Composable
internal fun CardSectionLabel(text: String?, modifier: Modifier = Modifier, textAlign: TextAlign? = null) {
    // Kotlin's uppercase() ignores the device locale, so the label looks the same in every
    // language setting.
    if (!text.isNullOrBlank()) {
        Text(
            text = text.uppercase(),
            color = LocalCustomColorPalette.current.accent,
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
            textAlign = textAlign,
            modifier = modifier.padding(bottom = 4.dp)
        )
    }
}

@Composable
internal fun CardHeadline(text: String?, fontSize: TextUnit = 18.sp, modifier: Modifier = Modifier, textAlign: TextAlign? = null, maxLines: Int = 4) {
    // A null headline still takes a line's height here. Line height follows the size: 18sp gives
    // 21.6sp and 20sp gives 24sp.
    Text(
        text = text ?: "",
        color = LocalCustomColorPalette.current.textColor,
        fontSize = fontSize,
        fontWeight = FontWeight.Bold,
        lineHeight = fontSize * 1.2f,
        textAlign = textAlign,
        maxLines = maxLines,
        overflow = TextOverflow.Ellipsis,
        modifier = modifier
    )
}

@Composable
internal fun CardSummary(text: String?, modifier: Modifier = Modifier, textAlign: TextAlign? = null) {
    // The summary is capped at three lines with an ellipsis. A blank summary draws nothing, so no
    // 6dp gap is left either.
    if (!text.isNullOrBlank()) {
        Text(
            text = text,
            color = LocalCustomColorPalette.current.textColor,
            fontSize = 14.sp,
            textAlign = textAlign,
            maxLines = 3,
            overflow = TextOverflow.Ellipsis,
            modifier = modifier.padding(top = 6.dp)
        )
    }
}

@Composable
internal fun CardByline(text: String?, modifier: Modifier = Modifier, fontSize: TextUnit = 12.sp, textAlign: TextAlign? = null) {
    if (!text.isNullOrBlank()) {
        Text(
            text = text,
            color = LocalCustomColorPalette.current.uniqueGrayColor,
            fontSize = fontSize,
            textAlign = textAlign,
            modifier = modifier.padding(top = 4.dp)
        )
    }
}

/** A card's picture, at its width and the given shape. */
@OptIn(ExperimentalGlideComposeApi::class)
@Composable
internal fun CardImage(url: String?, modifier: Modifier = Modifier, ratio: Float = 16f / 9f) {
    // With no url nothing is drawn. Otherwise the height follows from the width: 360dp wide at
    // 16:9 is 202.5dp tall.
    if (!url.isNullOrBlank()) {
        DisplayImageFromUrl(url = url, modifier = modifier.aspectRatio(ratio))
    }
}

/** The header of a section card, which opens the section. */
@Composable
internal fun SectionCardHeader(name: String?, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onClick() }
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) lets the name take the remaining width, which pushes the mark after it to the
        // right end.
        Text(
            text = name ?: "",
            color = LocalCustomColorPalette.current.textColor,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.weight(1f)
        )
        Text(text = "\u203A", color = LocalCustomColorPalette.current.accent, fontSize = 24.sp)
    }
}

/** A grey block standing for a line of text or a picture while cards load. */
@Composable
internal fun PlaceholderBlock(modifier: Modifier) {
    Box(modifier = modifier.background(LocalCustomColorPalette.current.placeHolderColor))
}

@Composable
internal fun PlaceholderLines(modifier: Modifier = Modifier) {
    // Three bars: full width, 70% width and a short 60dp one, 16dp, 16dp and 10dp tall with 8dp
    // gaps between them, so the block spans 58dp.
    Column(modifier = modifier) {
        PlaceholderBlock(Modifier.fillMaxWidth().height(16.dp))
        Spacer(Modifier.height(8.dp))
        PlaceholderBlock(Modifier.fillMaxWidth(0.7f).height(16.dp))
        Spacer(Modifier.height(8.dp))
        PlaceholderBlock(Modifier.width(60.dp).height(10.dp))
    }
}
