package com.sollario.livesdk.util.tracking

/**
 * Placeholders of the live app's tracking properties, filled into the configured event templates.
 */
object LiveAppPropertyLabel {
    const val PODCAST_UNIQUE_ID = "%PODCAST_UNIQUE_ID%"
    const val AUDIO_SOURCE = "%AUDIO_SOURCE%"
    const val AUDIO_TITLE = "%AUDIO_TITLE%"
    const val PODCAST_EPISODE_TITLE = "%PODCAST_EPISODE_TITLE%"
    const val PODCAST_TILE = "%PODCAST_TILE%"
    const val DURATION = "%DURATION%"
    const val SUB_SECTION = "%SUB_SECTION%"
    const val ELAPSED = "%ELAPSED%"
}
