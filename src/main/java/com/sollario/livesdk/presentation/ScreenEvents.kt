/*
 * Defines the one-off events that view models emit to screens. Each data subclass carries only
 * what its handler needs; the object subclasses are bare signals with no payload.
 */
package com.sollario.livesdk.presentation

import com.sollario.livesdk.appconfig.AppConfig

/** One-off events that the SDK's view models send to their screens through a shared flow. */
sealed class ScreenEvents {
    /**
     * Holds the values an article viewer route needs, plus a showPaywall flag for the receiver.
     */
    data class NavigateToArticle(
        val uniqueId: String,
        val feedGuid: String,
        val index: Int,
        val section: Int,
        val subsection: Int,
        val sectionName: String,
        val category: String,
        val showPaywall: Boolean
    ) : ScreenEvents()

    data class ConfigDownloaded(val appConfig: AppConfig) : ScreenEvents()
    data class ShowSnackbar(val message: String) : ScreenEvents()
    object ToggleReaderMode : ScreenEvents()
    /**
     * Both values are nullable, matching galleryRoute's parameters.
     */
    data class GoToGalleryScreen(val imageList: String?, val headline: String?) : ScreenEvents()
    object RemoveGalleryFromBackStack : ScreenEvents()
    data class BookmarkStatusChanged(val bookmarked: Boolean) : ScreenEvents()
    /**
     * page is an index into a pager.
     */
    data class ScrollToPage(val page: Int) : ScreenEvents()
    data class AddCommentClicked(val articleId: String) : ScreenEvents()
}
