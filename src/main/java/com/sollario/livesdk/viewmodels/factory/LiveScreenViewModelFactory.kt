/*
 * Builds a LiveScreenViewModel from ten injected dependencies and caches it, so repeated create()
 * calls on one factory return the same view model. It uses the same build-on-first-call caching as
 * the article viewer factory. The audio helper, deep link manager, use cases and DAO are only
 * forwarded to the constructor once.
 */
package com.sollario.livesdk.viewmodels.factory

import com.sollario.livesdk.data.dao.BookmarkDao
import com.sollario.livesdk.media.SDKAudioHelper
import com.sollario.livesdk.messaging.push.DeepLinkManager
import com.sollario.livesdk.usecases.BookmarkArticleUsecase
import com.sollario.livesdk.usecases.GetAppConfigResponseUseCase
import com.sollario.livesdk.usecases.GetArticleByIdUseCase
import com.sollario.livesdk.usecases.GetArticlesForFeedInDBUseCase
import com.sollario.livesdk.usecases.GetArticlesForFeedUseCase
import com.sollario.livesdk.usecases.GetReplicaArticleUseCase
import com.sollario.livesdk.usecases.GetSingleArticleUseCase
import com.sollario.livesdk.viewmodels.LiveScreenViewModel

/**
 * Each parameter is passed to LiveScreenViewModel in the order it is declared here, so adding or
 * reordering a dependency means changing both lists together.
 */
internal class LiveScreenViewModelFactory constructor(private val sdkAudioHelper: SDKAudioHelper,
                                                      private val deepLinkHelper: DeepLinkManager,
                                                      private val getAppConfigResponseUseCase: GetAppConfigResponseUseCase,
                                                      private val bookmarkArticleUsecase: BookmarkArticleUsecase,
                                                      private val getArticlesForFeedUseCase: GetArticlesForFeedUseCase,
                                                      private val getSingleArticleUseCase: GetSingleArticleUseCase,
                                                      private val getReplicaArticleUseCase: GetReplicaArticleUseCase,
                                                      private val getArticlesForFeedInDBUseCase: GetArticlesForFeedInDBUseCase,
                                                      private val getArticleByIdUseCase: GetArticleByIdUseCase,
                                                      private val bookmarkDao: BookmarkDao
): Factory<LiveScreenViewModel> {

    /**
     * Holds the one view model this factory hands out, null until create() first runs.
     */
    private var liveScreenViewModel:LiveScreenViewModel? = null

    override fun create() : LiveScreenViewModel {
        // A new view model is built only when none is cached, and a second factory instance would
        // build its own.
        if(liveScreenViewModel== null) {
            liveScreenViewModel = LiveScreenViewModel(
                sdkAudioHelper,
                deepLinkHelper,
                getAppConfigResponseUseCase,
                bookmarkArticleUsecase,
                getArticlesForFeedUseCase,
                getSingleArticleUseCase,
                getReplicaArticleUseCase,
                getArticlesForFeedInDBUseCase,
                getArticleByIdUseCase,
                bookmarkDao
            )
        }
        // The assertion cannot fail here, since the field was set just above if it had been null.
        return liveScreenViewModel!!
    }
}
