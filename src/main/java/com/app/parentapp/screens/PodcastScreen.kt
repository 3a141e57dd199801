/*
 * Lists the podcast episodes from the content server's podcasts.json and hands a tapped one to
 * SollaRioSdk.audioButtonPressed. The episodes load through rememberContentList and draw through
 * ContentListScreen.
 */
package com.app.parentapp.screens

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavHostController
import com.app.parentapp.R
import com.sollario.livesdk.SollaRioSdk
import com.sollario.livesdk.media.AudioItem

/** A podcast episode as the content server lists it in podcasts.json. */
data class PodcastEpisode(
    val uniqueId: String? = null,
    val title: String? = null,
    val audioUrl: String? = null,
    val duration: String? = null,
    val category: String? = null,
    val publishedDateTime: String? = null,
    val image: String? = null,
)

/** The podcast episodes the content server serves; pressing one hands it to the audio player. */
@Composable
fun PodcastScreen(navController: NavHostController) {
    val episodes = rememberContentList("podcasts.json", Array<PodcastEpisode>::class.java)
    /**
     * The audio URL serves as the item's id, and the id is empty when the URL is missing. The
     * category fills both category and genre. The duration fills both duration and the length
     * string, which is empty when the duration is absent.
     */
    ContentListScreen(stringResource(R.string.podcast_tab), episodes.value, { episode ->
        SollaRioSdk.audioButtonPressed(
            AudioItem(
                id = episode.audioUrl ?: "",
                uniqueId = episode.uniqueId,
                title = episode.title,
                duration = episode.duration,
                category = episode.category,
                genre = episode.category,
                audioLengthString = episode.duration ?: "",
                publishedDateTime = episode.publishedDateTime,
                image = episode.image
            )
        )
    }) { episode ->
        Text(episode.title ?: "", style = MaterialTheme.typography.titleMedium)
        // Each row shows the title over the duration, with empty text for either when it is
        // missing.
        Text(episode.duration ?: "", style = MaterialTheme.typography.bodySmall)
    }
}
