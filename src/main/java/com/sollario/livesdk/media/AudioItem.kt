package com.sollario.livesdk.media

import com.sollario.reader_sdk.component.audio.IAudioItem

/**
 * A podcast episode in the audio queue. The id is the episode's audio URL, which the playback
 * service plays; uniqueId is the episode's id for tracking. Two items are the same episode when
 * their fields match, whatever their position.
 */
data class AudioItem(
    private val id: String,
    val uniqueId: String? = null,
    private val title: String? = null,
    private val type: String = "audio_podcast",
    private val genre: String? = null,
    private val duration: String? = null,
    private val category: String? = null,
    val publishedDateTime: String? = null,
    val audioLengthString: String = "",
    private val image: String? = null,
) : IAudioItem {

    /** Milliseconds into the episode. */
    private var position: Int = 0

    override fun getId(): String = id
    override fun getTitle(): String? = title
    override fun getType(): String = type
    override fun getGenre(): String? = genre
    override fun getDuration(): String? = duration
    override fun getCategory(): String? = category
    override fun getImage(): String? = image
    override fun getPosition(): Int = position
    override fun setPosition(position: Int) {
        this.position = position
    }
}
