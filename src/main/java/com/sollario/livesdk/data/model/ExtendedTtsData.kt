package com.sollario.livesdk.data.model

import com.sollario.reader_sdk.component.text_to_speech.TTSData

/**
 * An article to read aloud, with the publication date that play tracking reports.
 */
class ExtendedTtsData(
    id: String,
    title: String?,
    image: String?,
    paragraphs: List<String>,
    val publishedDateTime: String? = null,
) : TTSData(id, title, image, paragraphs)
