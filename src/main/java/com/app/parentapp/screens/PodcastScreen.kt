package com.app.parentapp.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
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
    Column(Modifier.fillMaxSize()) {
        Text(
            text = stringResource(R.string.podcast_tab),
            style = MaterialTheme.typography.titleLarge,
            modifier = Modifier.padding(16.dp)
        )
        LazyColumn {
            items(episodes.value) { episode ->
                Column(
                    Modifier
                        .fillMaxWidth()
                        .clickable {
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
                        }
                        .padding(16.dp)
                ) {
                    Text(episode.title ?: "", style = MaterialTheme.typography.titleMedium)
                    Text(episode.duration ?: "", style = MaterialTheme.typography.bodySmall)
                }
                HorizontalDivider()
            }
        }
    }
}
