/*
 * Click handler that, when called, switches the view model's audio banner to its details state.
 */
package com.sollario.livesdk.ui.shared

import com.sollario.livesdk.enums.AudioBannerStates
import com.sollario.livesdk.viewmodels.AudioSheetsViewModel

class OpenAudioDetails(
    private val viewModel: AudioSheetsViewModel
): () -> Unit
{
    override fun invoke()
    {
        viewModel.setAudioBannerState(AudioBannerStates.AudioBannerDetails)
    }
}
