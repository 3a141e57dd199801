/*
 * Builds an ArticleViewerViewModel from seven injected dependencies and caches it, so every
 * create() call on the same factory returns the same view model. The dependencies are only
 * forwarded to the constructor on the first call and are not used after that.
 */
package com.sollario.livesdk.viewmodels.factory

import com.sollario.livesdk.data.dao.BookmarkDao
import com.sollario.livesdk.media.SDKAudioHelper
import com.sollario.livesdk.usecases.BookmarkArticleUsecase
import com.sollario.livesdk.usecases.GetAppConfigResponseUseCase
import com.sollario.livesdk.usecases.GetArticleByIdUseCase
import com.sollario.livesdk.usecases.GetArticlesForFeedInDBUseCase
import com.sollario.livesdk.usecases.GetHtmlForCurrentPageUseCase
import com.sollario.livesdk.viewmodels.ArticleViewerViewModel

//Need to make sure this very viewmodel is only initialised once to prevent from creating 
//MULTIPLE instances
internal class ArticleViewerViewModelFactory constructor(
    private val sdkAudioHelper: SDKAudioHelper,
    private val getAppConfigResponseUseCase: GetAppConfigResponseUseCase,
    private val bookmarkArticleUsecase: BookmarkArticleUsecase,
    private val getArticlesForFeedInDBUseCase: GetArticlesForFeedInDBUseCase,
    private val getHtmlForCurrentPageUseCase: GetHtmlForCurrentPageUseCase,
    private val getArticleByIdUseCase: GetArticleByIdUseCase,
    private val bookmarkDao: BookmarkDao
) : Factory<ArticleViewerViewModel> {

    /**
     * Cached instance, null until the first create() call and then kept for the life of this
     * factory.
     */
    private var articleViewerViewModel:ArticleViewerViewModel? = null

    override fun create() : ArticleViewerViewModel {
        // Only the first call builds a view model; later calls go straight to the return.
        if(articleViewerViewModel== null) {
            articleViewerViewModel = ArticleViewerViewModel(
                sdkAudioHelper,
                getAppConfigResponseUseCase,
                bookmarkArticleUsecase,
                getArticlesForFeedInDBUseCase,
                getHtmlForCurrentPageUseCase,
                getArticleByIdUseCase,
                bookmarkDao
            )
        }
        // The non-null assertion holds because the branch above assigns the field whenever it was
        // null.
        return articleViewerViewModel!!
    }
}
