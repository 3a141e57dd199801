/*
 * Reacts to screen events from the view model. A navigation-to-article event is forwarded to the
 * nine-argument selection callback, and a config download starts a most-read fetch when the config
 * carries a most-read widget with a feed. All other events are ignored.
 */
package com.sollario.livesdk.screens.livescreen

import com.sollario.livesdk.presentation.ScreenEvents
import com.sollario.livesdk.viewmodels.LiveScreenViewModel

import kotlinx.coroutines.flow.FlowCollector

internal class LiveScreenEventCollector(
    private val selectedItem: (String, String, String, Int, Int, Int, String, String, Boolean) -> Unit,
    private val viewModel: LiveScreenViewModel,
) : FlowCollector<ScreenEvents> {
    override suspend fun emit(value: ScreenEvents) {
        when (value) {
            is ScreenEvents.NavigateToArticle -> {
                // The second argument is always a single space, and the section name and category
                // are trimmed before forwarding.
                selectedItem(
                    value.uniqueId,
                    " ",
                    value.feedGuid,
                    value.index,
                    value.section,
                    value.subsection,
                    value.sectionName.trim(),
                    value.category.trim(),
                    value.showPaywall,
                )
            }
            is ScreenEvents.ConfigDownloaded -> {
                // The fetch runs only when both the widget and its feed are non-null.
                value.appConfig.mostReadSectionWidget?.let { mostReadSectionWidgetItem ->
                    mostReadSectionWidgetItem.feed?.let { feedId ->
                        viewModel.fetchMostReadArticles(feedId)
                    }
                }
            }
            else -> {}
        }
    }
}
