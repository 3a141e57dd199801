package com.sollario.livesdk.screens.livescreen

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.sollario.livesdk.navigation.Screens
import com.sollario.livesdk.ui.cards.AdvertCard
import com.sollario.livesdk.ui.cards.AuthorArticleCard
import com.sollario.livesdk.ui.cards.LongAuthorFocusedLongArticleCard
import com.sollario.livesdk.ui.cards.LargeArticleCardCentered
import com.sollario.livesdk.ui.cards.LargeArticleCard
import com.sollario.livesdk.ui.cards.LargeVideoCard
import com.sollario.livesdk.ui.cards.ListArticleCard
import com.sollario.livesdk.ui.cards.LongArticleCard
import com.sollario.livesdk.ui.cards.LongAuthorArticleCard
import com.sollario.livesdk.ui.cards.SectionColumnAuthorCard
import com.sollario.livesdk.ui.cards.SectionColumnCard
import com.sollario.livesdk.ui.cards.SectionGridCard
import com.sollario.livesdk.ui.cards.SectionRowCard
import com.sollario.livesdk.ui.cards.VerticalSideBySide
import com.sollario.livesdk.ui.cards.WebViewCard
import com.sollario.livesdk.ui.shared.AdViewModel
import com.sollario.livesdk.ui.theme.localCustomColorPalette
import com.sollario.livesdk.util.Util
import com.sollario.livesdk.viewmodels.AbstractViewModel
import com.sollario.livesdk.viewmodels.CardsToRender
import com.sollario.livesdk.viewmodels.LiveScreenViewModel
import kotlinx.coroutines.launch

// Draws one card of a live screen according to its card type.
@Composable
fun HandleCards(
    cardToDraw: CardsToRender,
    index: Int,
    guid: String,
    viewModel: LiveScreenViewModel,
    context: Context,
    sectionName: String?,
    pager: PagerState?,
    snackbarHostState: SnackbarHostState? = null,
    navigateToScreen: (String) -> Unit,
    nonArticleCount: Int,
    adsVM: AdViewModel = AdViewModel(),
) {
    // When the app config has no theme, every rule below falls back to the palette divider color
    // and a height of 3dp.
    val sectionFrontTheme = viewModel.appConfig?.app?.theme?.sectionFrontTheme
    val coroutineScope = rememberCoroutineScope()

    //Whether the advert card is shown; the advert's callback hides it.
    val showAd = remember { mutableStateOf(true) }

    // Card types are matched by exact, case-sensitive string, so a type not listed here draws
    // nothing.
    if (cardToDraw.cardType == "LargeArticleCard") {

        // getOrNull keeps an empty articleCards list from throwing, and the card then receives
        // null.
        val article = cardToDraw.articleCards.getOrNull(0)

        // The position passed to selectArticle is itemIndex minus nonArticleCount. For example,
        // itemIndex 5 with 2 non-article cards above gives 3. A missing itemIndex counts as 0,
        // which gives a negative position whenever nonArticleCount is above 0.
        LargeArticleCard(articleCardData = article,
            handleCardOnClick = {
                viewModel.selectArticle(
                    article?.uniqueId ?: " ",
                    "",
                    article?.articleFeedGuid ?: "",
                    (article?.itemIndex ?: 0) - nonArticleCount,
                    article?.sectionName,
                    article?.category,
                    article
                )
            },
            handleCardAudioClick = {
                viewModel.pressedAudio(it)
            },
            handleCardShareClick = {
                viewModel.trackArticleShareEvent(it)
                viewModel.pressedShare(it, context)
            },
            handleCardBookmarkClick = { card, cancelBookmarkAction ->
                bookmarkArticle(card, snackbarHostState, coroutineScope, viewModel, cancelBookmarkAction)
            },
            )

       // padding comes before background, so the colored rule is inset 16dp on each side rather
       // than spanning the full width.
       val dividerColor = sectionFrontTheme?.dividerLine?.color?.let{Util().stringToColor(it)} ?: localCustomColorPalette.current.dividerColor
        //Rule
        Spacer(
            modifier = Modifier
                .fillMaxWidth()
                .height((sectionFrontTheme?.dividerLine?.borderHeight?: 3).dp)
                .padding(horizontal = 16.dp)
                .background(dividerColor)
        )

    }
    else if(cardToDraw.cardType == "LargeArticleCardCentered"){
        // firstOrNull behaves the same as getOrNull(0) here and yields null for an empty list.
        val article = cardToDraw.articleCards.firstOrNull()

        LargeArticleCardCentered(
            articleCardData = article,
            handleCardOnClick = {
                viewModel.selectArticle(article?.uniqueId ?: " ", "", article?.articleFeedGuid ?: "", (article?.itemIndex ?: 0) - nonArticleCount, article?.sectionName, article?.category, article)
            },
            handleCardAudioClick = {
                viewModel.pressedAudio(it)
            },
            handleCardShareClick = {
                viewModel.trackArticleShareEvent(it)
                viewModel.pressedShare(it, context)
            },
            handleCardBookmarkClick = { card, cancelBookmarkAction ->
                bookmarkArticle(card, snackbarHostState, coroutineScope, viewModel, cancelBookmarkAction)
            },
        )

        val dividerColor = sectionFrontTheme?.dividerLine?.color?.let{Util().stringToColor(it)} ?: localCustomColorPalette.current.dividerColor
        //Rule
        Spacer(
            modifier = Modifier
                .fillMaxWidth()
                .height((sectionFrontTheme?.dividerLine?.borderHeight?: 3).dp)
                .padding(horizontal = 16.dp)
                .background(dividerColor)
        )
    }else if (cardToDraw.cardType == "DoubleArticleCard") {

        val article1 = cardToDraw.articleCards.getOrNull(0)
        val card1Info = article1?.cardInfo
        val article2 = cardToDraw.articleCards.getOrNull(1)
        val card2Info = article2?.cardInfo


        // The next card is looked up in the page cache for this guid at index + 1, so this result
        // depends on the cache already holding that entry.
        val nextPageCard =
            viewModel.getPageCacheItem(guid, index + 1)
        // The extra gap goes in only when a different card type follows. A run of double cards
        // stays tight, and the last card on the page (next is null) gets no gap.
        val hasMarginAtBottomOfCard = (nextPageCard != null && nextPageCard.cardType != "DoubleArticleCard")

        // thisCard is the same item as article1, and nextCard the same as article2. The second one
        // may be null when the list holds a single article.
        val thisCard = cardToDraw.articleCards.getOrNull(0)
        val nextCard = cardToDraw.articleCards.getOrNull(1)



        // Nothing side-by-side is drawn for an empty list, but the rule and the gap below are
        // still drawn.
        thisCard?.apply {
            VerticalSideBySide(
                card1Info,
                card2Info,
                thisCard,
                nextCard,
                viewModel,
                context,
                sectionName,
                index,

                handleCardOnClick = {
                    viewModel.selectArticle(
                        it.uniqueId,
                        "",
                        it.articleFeedGuid,
                        (it.itemIndex ?: 0) - nonArticleCount,
                        cardToDraw.dataItem.name ?: "",
                        it.category,
                        it
                    )
                },
                handleCardAudioClick = {
                    viewModel.pressedAudio(it)
                },
                handleCardShareClick = {
                    viewModel.pressedShare(it, context)
                },
                handleCardBookmarkClick = { it, cancelBookmarkAction ->
                    bookmarkArticle(it, snackbarHostState, coroutineScope, viewModel, cancelBookmarkAction)
                },

                )
        }

        val dividerColor = sectionFrontTheme?.dividerLine?.color?.let{Util().stringToColor(it)} ?: localCustomColorPalette.current.dividerColor


        //Rule
        Spacer(
            modifier = Modifier
                .fillMaxWidth()
                .height((sectionFrontTheme?.dividerLine?.borderHeight?: 3).dp)
                .padding(horizontal = 16.dp)
                .background(dividerColor)
        )
        // If the next card is not a double article card, add a margin at the bottom
        if (hasMarginAtBottomOfCard) {
            // 24dp gap that separates a run of same-type cards from the next card type.
            Spacer(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(24.dp)
            )
        }
    } else if (cardToDraw.cardType == "LongArticleCard") {
        val article = cardToDraw.articleCards.getOrNull(0)

        val nextPageCard =
            viewModel.getPageCacheItem(guid, index + 1)
        // Same next-card rule as for double cards, keyed on "LongArticleCard". A card at the end
        // of the page gets no gap.
        val hasMarginAtBottomOfCard = (nextPageCard != null && nextPageCard.cardType != "LongArticleCard")

        LongArticleCard(
            articleCardData = article,
            handleCardOnClick = {
                viewModel.selectArticle(
                    article?.uniqueId ?: "",
                    "",
                    article?.articleFeedGuid ?: "",
                    (article?.itemIndex ?: 0) - nonArticleCount,
                article?.sectionName ?: sectionName,
                    article?.category,
                    article
                )
            },
            handleCardAudioClick = {
                viewModel.pressedAudio(it)
            },
            handleCardShareClick = {
                viewModel.pressedShare(it, context)
            },
            handleCardBookmarkClick = { card, cancelBookmarkAction ->
                bookmarkArticle(
                    card, snackbarHostState, coroutineScope, viewModel,
                    cancelBookmarkAction = cancelBookmarkAction
                )
            },
            )

        val dividerColor = sectionFrontTheme?.dividerLine?.color?.let{Util().stringToColor(it)} ?: localCustomColorPalette.current.dividerColor

        //Rule
        Spacer(
            modifier = Modifier
                .fillMaxWidth()
                .height((sectionFrontTheme?.dividerLine?.borderHeight?: 3).dp)
                .padding(horizontal = 16.dp)
                .background(dividerColor)
        )

        // If the next card is not a long article card, add a margin at the bottom
        if (hasMarginAtBottomOfCard) {
            Spacer(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(24.dp)
            )
        }
    } else if (cardToDraw.cardType == "ListArticleCard") {

        val article = cardToDraw.articleCards.getOrNull(0)

        // Draw Card

        if (article != null) {
            // index gets the raw itemIndex, while the click handler passes the index shifted by
            // nonArticleCount.
            ListArticleCard(articleCardData = article,
                index = article.itemIndex ?: 0,
                handleCardOnClick = {
                    viewModel.selectArticle(
                        article.uniqueId,
                        "",
                        article.articleFeedGuid,
                        (article.itemIndex ?: 0) - nonArticleCount,
                        article.sectionName,
                        article.category,
                        article)
                },
                handleCardAudioClick = {
                    viewModel.pressedAudio(it)
                },
                handleCardShareClick = {
                    viewModel.pressedShare(it, context)

                },
                handleCardBookmarkClick = { card, cancelBookmarkAction ->
                    bookmarkArticle(card, snackbarHostState, coroutineScope, viewModel, cancelBookmarkAction)
                },
               )

                // Draw Rule
                val dividerColor = sectionFrontTheme?.dividerLine?.color?.let{Util().stringToColor(it)} ?: localCustomColorPalette.current.dividerColor

                //Rule
                Spacer(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height((sectionFrontTheme?.dividerLine?.borderHeight?: 3).dp)
                        .padding(horizontal = 16.dp)
                        .background(dividerColor)
                )
        }
    } else if (cardToDraw.cardType == "LargeVideoCard") {

        cardToDraw.articleCards.getOrNull(0)?.apply {
            // Every video card except the one at position 0 gets a 24dp gap above it.
            if(index > 0) {
                Spacer(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(24.dp)
                )
            }

            val article = this

            // Tapping the video card itself does nothing, because handleCardOnClick is empty. Only
            // audio, share and bookmark act.
            LargeVideoCard(
                card = article,
                viewModel,
                handleCardOnClick = {},
                handleCardAudioClick = {
                    viewModel.pressedAudio(it)
                },
                handleCardShareClick = {
                    viewModel.pressedShare(it, context)

                },
                handleCardBookmarkClick = { video, cancelBookmarkAction ->
                    bookMarkVideo(video, snackbarHostState, coroutineScope, viewModel, cancelBookmarkAction)
                },
                )
        }

        // Draw Rule
        val dividerColor = sectionFrontTheme?.dividerLine?.color?.let{Util().stringToColor(it)} ?: localCustomColorPalette.current.dividerColor

        //Rule
        Spacer(
            modifier = Modifier
                .fillMaxWidth()
                .height((sectionFrontTheme?.dividerLine?.borderHeight?: 3).dp)
                .padding(horizontal = 16.dp)
                .background(dividerColor)
        )

    } else if (cardToDraw.cardType == "Advert") {

        cardToDraw.articleCards.getOrNull(0)?.apply {
            // The advert is drawn only when its config is valid and it has not been dismissed.
            // Once the callback sets showAd to false, it stays hidden for as long as this
            // composition keeps the remembered state.
            if (adsVM.hasValidAdConfig(
                    context,
                    articleCardData = this,
                    index
                ) && showAd.value
            ) {

            AdvertCard(
                articleCardData = this,
                viewModel = viewModel as AbstractViewModel,
                context,
                {},
                index,
                adsVM,
                callback = {
                    showAd.value = false
                }
            )
            // The rule sits inside the visibility check, so a hidden or invalid advert leaves no
            // rule behind.
            val dividerColor =
                sectionFrontTheme?.dividerLine?.color?.let { Util().stringToColor(it) }
                    ?: localCustomColorPalette.current.dividerColor

            //Rule
            Spacer(
                modifier = Modifier
                    .fillMaxWidth()
                    .height((sectionFrontTheme?.dividerLine?.borderHeight ?: 3).dp)
                    .padding(horizontal = 16.dp)
                    .background(dividerColor)
            )
            }
        }
    } else if (cardToDraw.cardType == "AuthorArticleCard") {
        cardToDraw.articleCards.getOrNull(0)?.apply {
            AuthorArticleCard(context, this.sectionName, this, viewModel, nonArticleCount, handleCardBookmarkClick = { card, cancelBookmarkAction ->
                bookmarkArticle(this, snackbarHostState, coroutineScope, viewModel, cancelBookmarkAction)
            })
        }

    }
    else if (cardToDraw.cardType == "LongAuthorArticleCard") {
        val article = cardToDraw.articleCards.getOrNull(0)

        LongAuthorArticleCard(
            articleCardData = article,
            handleCardOnClick = {
                viewModel.selectArticle(article?.uniqueId ?: "", "", article?.articleFeedGuid ?: "", (article?.itemIndex ?: 0) - nonArticleCount, article?.sectionName ?: sectionName, article?.category, article)
            },
            handleCardAudioClick = {
                viewModel.pressedAudio(it)
            },
            handleCardShareClick = {
                viewModel.pressedShare(it, context)
            },
            handleCardBookmarkClick = { card, cancelBookmarkAction ->
                if(article != null){
                    // The bookmark uses the article captured from this card and ignores the
                    // lambda's card argument. When there is no article, the tap does nothing.
                    bookmarkArticle(article, snackbarHostState, coroutineScope, viewModel, cancelBookmarkAction)
                }
            },
            )

        val dividerColor = sectionFrontTheme?.dividerLine?.color?.let{Util().stringToColor(it)} ?: localCustomColorPalette.current.dividerColor

        //Rule
        Spacer(
            modifier = Modifier
                .fillMaxWidth()
                .height((sectionFrontTheme?.dividerLine?.borderHeight?: 3).dp)
                .padding(horizontal = 16.dp)
                .background(dividerColor)
        )
    } else if (cardToDraw.cardType == "AuthorFocusedLongArticleCard") {
        val article = cardToDraw.articleCards.getOrNull(0)


        val nextPageCard =
            viewModel.getPageCacheItem(guid, index + 1)
        // The gap rule matches the other long cards, keyed on "AuthorFocusedLongArticleCard".
        val hasMarginAtBottomOfCard =
            (nextPageCard != null && nextPageCard.cardType != "AuthorFocusedLongArticleCard")

        LongAuthorFocusedLongArticleCard(
            articleCardData = article,
            handleCardOnClick = {
                viewModel.selectArticle(article?.uniqueId ?: "", "", article?.articleFeedGuid ?: "", (article?.itemIndex ?: 0) - nonArticleCount, article?.sectionName ?: sectionName, article?.category, article)
            },
            handleCardAudioClick = {
                viewModel.pressedAudio(it)
            },
            handleCardShareClick = {
                viewModel.pressedShare(it, context)
            },
            handleCardBookmarkClick = { card, cancelBookmarkAction ->
                bookmarkArticle(
                    card, snackbarHostState, coroutineScope, viewModel, cancelBookmarkAction
                )
            },
            )

        val dividerColor = sectionFrontTheme?.dividerLine?.color?.let{Util().stringToColor(it)} ?: localCustomColorPalette.current.dividerColor

        //Rule
        Spacer(
            modifier = Modifier
                .fillMaxWidth()
                .height((sectionFrontTheme?.dividerLine?.borderHeight?: 3).dp)
                .padding(horizontal = 16.dp)
                .background(dividerColor)
        )

        // If the next card is not an author focused long article card, add a margin at the bottom
        if (hasMarginAtBottomOfCard) {
            Spacer(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(24.dp)
            )
        }
    } else if (cardToDraw.cardType == "SectionColumn") {

        cardToDraw.articleCards.getOrNull(0)?.apply {
            val article = this

            // This card draws no rule and no trailing gap.
            SectionColumnCard(viewModel = viewModel,
                article = article,
                handleCardAction = {

                    viewModel.trackMoreArticlesClicked(pager?.currentPage)

                    coroutineScope.launch {
                        // When no page matches the guid, nothing is tracked and the pager does not
                        // move.
                        val page = viewModel.getPageFromDataItemGuid(it)
                        if (page != null) {
                            viewModel.trackHomePageUseAnalyticsUid(page.dataItem?.guid ?: " ")
                            viewModel.trackLandedOnFeedScreen(page.dataItem?.guid)
                            // With a null pager, the analytics above are still sent, but no scroll
                            // happens.
                            pager?.animateScrollToPage(viewModel.getPageIndexFromGuid(page.dataItem?.guid ?: " "))
                        }
                    }
                    },
                handleCardAudioClick = {
                    viewModel.pressedAudio(it)
                },
                handleCardBookmarkClick = { card, cancelBookmarkAction ->
                    bookmarkArticle( card, snackbarHostState, coroutineScope, viewModel, cancelBookmarkAction = cancelBookmarkAction)
                                         }
            )
        }

    } else if (cardToDraw.cardType == "SectionRow") {

        cardToDraw.articleCards.getOrNull(0)?.apply {
            val article = this
            SectionRowCard(viewModel = viewModel,
                snackbarHostState = snackbarHostState,
                article = article,
                handleCardAction = { feedGuid, sectionName ->

                    viewModel.trackMoreArticlesClicked(pager?.currentPage)

                    if (sectionName.contains("Best Of")) {
                        // Sections whose name contains "Best Of" (case-sensitive) open a separate
                        // feed screen instead of scrolling the pager. For a feedGuid "abc", the
                        // route is FeedScreen.route + "/abc /Best of". A null feedGuid is
                        // concatenated as the text "null".
                        navigateToScreen(Screens.FeedScreen.route + "/" + article.cardInfo?.section?.feedGuid+ " /Best of")
                    } else {
                        // All other sections scroll the pager to the matching page, as in the
                        // column card.
                        coroutineScope.launch {
                            val page = viewModel.getPageFromDataItemGuid(feedGuid)
                            if (page != null) {
                                viewModel.trackHomePageUseAnalyticsUid(page.dataItem?.guid ?: " ")
                                viewModel.trackLandedOnFeedScreen(page.dataItem?.guid)
                                pager?.animateScrollToPage(viewModel.getPageIndexFromGuid(page.dataItem?.guid ?: " "))
                            }
                        }
                    } },
                handleCardAudioClick = {
                    viewModel.pressedAudio(it)
                },
                handleCardBookmarkClick = { card, cancelBookmarkAction ->
                    bookmarkArticle( card, snackbarHostState, coroutineScope, viewModel, cancelBookmarkAction = cancelBookmarkAction)
                }
            )
        }
    } else if (cardToDraw.cardType == "SectionGrid") {

        cardToDraw.articleCards.getOrNull(0)?.apply {
            val article = this
            // index is fixed at 0 whatever this card's position on the page.
            SectionGridCard(viewModel = viewModel,
                article = article,
                index = 0,
                handleCardAction = { _, guid ->

                    viewModel.trackMoreArticlesClicked(pager?.currentPage)

                    coroutineScope.launch {
                        // guid here is the lambda's own second parameter, which shadows the screen
                        // guid passed into this function. The first parameter is ignored.
                        val page = viewModel.getPageFromDataItemGuid(guid)
                        if (page != null) {
                            viewModel.trackHomePageUseAnalyticsUid(page.dataItem?.guid ?: " ")
                            viewModel.trackLandedOnFeedScreen(page.dataItem?.guid)
                            pager?.animateScrollToPage(viewModel.getPageIndexFromGuid(page.dataItem?.guid ?: " "))
                        }
                    } },
                handleCardAudioClick = {
                    viewModel.pressedAudio(it)
                },
                handleCardBookmarkClick = { card, cancelBookmarkAction ->
                    bookmarkArticle( card, snackbarHostState, coroutineScope, viewModel, cancelBookmarkAction = cancelBookmarkAction)
                }
            )

            // The grid always ends with a 24dp gap and never a rule, whatever card follows.
            Spacer(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(24.dp)
            )
        }
    }else if (cardToDraw.cardType == "SectionColumnAuthor") {
        cardToDraw.articleCards.getOrNull(0)?.apply {
            val article = this
            val feedGuid = article.cardInfo?.section?.feedGuid ?: ""
            // The card is drawn only when the view model knows this section. A missing feedGuid is
            // checked as "", and when the check fails nothing is drawn, gap included.
            if (viewModel.hasSection(feedGuid)) {
                //Check if next card has margin or not.
                val nextPageCard = viewModel.getPageCacheItem(guid, index + 1)
                // The gap goes in only when a different card type follows, the same as for the
                // other grouped cards.
                val hasMarginAtBottomOfCard = (nextPageCard != null && nextPageCard.cardType != "SectionColumnAuthor")

                SectionColumnAuthorCard(viewModel = viewModel,
                    article = article,
                    handleCardAction = {
                        viewModel.trackMoreArticlesClicked(pager?.currentPage)
                        coroutineScope.launch {
                                val page = viewModel.getPageFromDataItemGuid(it)
                                if (page != null) {
                                    viewModel.trackHomePageUseAnalyticsUid(page.dataItem?.guid?: " ")
                                    viewModel.trackLandedOnFeedScreen(page.dataItem?.guid)
                                    pager?.animateScrollToPage(viewModel.getPageIndexFromGuid(page.dataItem?.guid?: " "))
                                }
                            }
                                     },
                    handleCardAudioClick = {
                        viewModel.pressedAudio(it)
                                           },
                    handleCardBookmarkClick = { card, cancelBookmarkAction ->
                        bookmarkArticle(card, snackbarHostState, coroutineScope, viewModel, cancelBookmarkAction = cancelBookmarkAction)
                    }
                )

                if (hasMarginAtBottomOfCard) {
                    Spacer(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(24.dp)
                    )
                }
            }
        }
    } else if (cardToDraw.cardType == "WebviewCard") {
        // The type string is "WebviewCard" with a lowercase v, and it must match exactly. An empty
        // list draws nothing.
        cardToDraw.articleCards.getOrNull(0)?.apply {
            this.apply {
                WebViewCard(this)
            }
        }
    }
}
