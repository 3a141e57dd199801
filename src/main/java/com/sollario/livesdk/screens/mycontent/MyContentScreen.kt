/*
 * Shows the reader's bookmarked articles, read from the database through the SDK container, as a
 * list of headlines under a title. The list is loaded once when the screen enters composition and
 * kept in a remembered state that drives both the empty message and the list. Each headline
 * navigates to the article viewer with its position in this list and flags that mark the bookmarks
 * route.
 */
package com.sollario.livesdk.screens.mycontent

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.sollario.livesdk.R
import com.sollario.livesdk.SollaRioSdk
import com.sollario.livesdk.appconfig.AppConfig
import com.sollario.livesdk.article.ArticlesItem
import com.sollario.livesdk.navigation.articleViewerRoute

/** The reader's bookmarks, the latest first; one opens the article viewer over the bookmarks. */
@Composable
fun MyContentScreen(navController: NavController, appConfig: AppConfig) {
    // Starts empty, so the no-bookmarks text shows until the database read completes, and stays if
    // it returns nothing.
    val bookmarks = remember { mutableStateOf<List<ArticlesItem>>(emptyList()) }
    // Keyed on Unit, so the read runs once per entry into composition and not again on
    // recomposition; bookmarks changed elsewhere appear only when the screen is composed anew.
    LaunchedEffect(Unit) {
        bookmarks.value = SollaRioSdk.sollaRioSdkContainer.getArticlesForFeedInDBUseCase()
    }
    Column(Modifier.fillMaxSize()) {
        Text(
            text = stringResource(R.string.mycontent_tab),
            style = MaterialTheme.typography.titleLarge,
            modifier = Modifier.padding(16.dp)
        )
        // The message is drawn above the list rather than in place of it, so with an empty list
        // only the message shows.
        if (bookmarks.value.isEmpty()) {
            Text(stringResource(R.string.no_bookmarks), modifier = Modifier.padding(16.dp))
        }
        LazyColumn {
            // itemsIndexed supplies the position passed on as index, for example 2 for the third
            // headline.
            itemsIndexed(bookmarks.value) { index, article ->
                Text(
                    text = article.headline ?: "",
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable {
                            // Section and subsection are fixed at 0 and every missing field
                            // becomes an empty string, so the route is always built even for
                            // incomplete rows.
                            navController.navigate(
                                articleViewerRoute(
                                    uniqueId = article.uniqueID ?: "",
                                    feedGuid = article.articleFeedGuid ?: "",
                                    index = index,
                                    section = 0,
                                    subSection = 0,
                                    sectionName = article.sectionName ?: "",
                                    category = article.category ?: "",
                                    navigationType = "bookmarks",
                                    fromBookmarks = true
                                )
                            )
                        }
                        .padding(16.dp)
                )
                HorizontalDivider()
            }
        }
    }
}
