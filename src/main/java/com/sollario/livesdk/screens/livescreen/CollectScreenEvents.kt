/*
 * Suspends collecting the view model's shared flow, routing each screen event through a
 * LiveScreenEventCollector built from the callback.
 */
package com.sollario.livesdk.screens.livescreen

import com.sollario.livesdk.viewmodels.LiveScreenViewModel

internal suspend fun collectScreenEvents(
    viewModel: LiveScreenViewModel,
    selectedItem: (String, String, String, Int, Int, Int, String, String, Boolean) -> Unit,
) {
    viewModel.sharedFlow.collect(LiveScreenEventCollector(selectedItem, viewModel))
}
