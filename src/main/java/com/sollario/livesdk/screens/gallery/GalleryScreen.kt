/*
 * Shows an article's images in a horizontal pager, below a back button and the headline. The
 * route's image text is parsed once per value by parseImageList, which accepts a JSON array of
 * urls or a comma-separated list.
 */
package com.sollario.livesdk.screens.gallery

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.google.gson.Gson
import com.sollario.livesdk.R
import com.sollario.livesdk.ui.shared.DisplayImageFromUrl

/** An article's images, one per page, under its headline. */
@OptIn(ExperimentalGlideComposeApi::class)
@Composable
fun GalleryScreen(imageList: String, headline: String, navigateUp: () -> Unit) {
    val images = remember(imageList) { parseImageList(imageList) }
    // The page count is read from the parsed list, so an empty list gives a pager with no pages.
    val pagerState = rememberPagerState(pageCount = { images.size })
    Column(Modifier.fillMaxSize()) {
        IconButton(onClick = navigateUp) {
            Icon(painterResource(R.drawable.back), contentDescription = stringResource(R.string.back_content_description))
        }
        Text(text = headline, style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(16.dp))
        HorizontalPager(state = pagerState, modifier = Modifier.fillMaxSize()) { page ->
            DisplayImageFromUrl(
                url = images[page],
                modifier = Modifier.fillMaxWidth(),
                imageScale = ContentScale.Fit
            )
        }
    }
}

/** The image list is a JSON array of urls; anything else is taken as urls separated by commas. */
fun parseImageList(imageList: String): List<String> {
    // Blank text gives no images without calling Gson.
    if (imageList.isBlank()) return emptyList()
    return try {
        // Example: the JSON array ["a.jpg","b.jpg"] gives two urls. Text that is not a JSON string
        // array throws and falls through to the comma split.
        Gson().fromJson(imageList, Array<String>::class.java).toList()
    } catch (e: Exception) {
        // Example: "a.jpg, b.jpg ,," splits into four pieces, which are trimmed, and the empty
        // ones are dropped, giving [a.jpg, b.jpg].
        imageList.split(",").map { it.trim() }.filter { it.isNotEmpty() }
    }
}
