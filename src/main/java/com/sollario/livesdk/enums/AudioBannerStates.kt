package com.sollario.livesdk.enums

/**
 * What the audio sheets show: nothing, the banner, the play-now/add-to-queue overlay, or the queue
 * details.
 */
enum class AudioBannerStates {
    Disabled,
    AudioBannerPlaying,
    AudioBannerOverLay,
    AudioBannerDetails
}
