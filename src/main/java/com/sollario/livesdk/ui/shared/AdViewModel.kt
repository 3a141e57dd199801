package com.sollario.livesdk.ui.shared

import android.content.Context
import androidx.lifecycle.ViewModel
import com.sollario.livesdk.data.model.ArticleCardData
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/** The live screen's advert cards: whether a card's config can show an advert. */
@HiltViewModel
class AdViewModel @Inject constructor() : ViewModel() {

    /** An advert needs the ad unit its card's config names. */
    fun hasValidAdConfig(context: Context, articleCardData: ArticleCardData, index: Int): Boolean =
        !articleCardData.cardInfo?.adUnitId.isNullOrBlank()
}
