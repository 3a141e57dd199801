/*
 * Lets the reader type a query and fetch matching articles as JSON when the search button or the
 * keyboard's search action is pressed. The request runs on the IO dispatcher inside the screen's
 * coroutine scope, and Gson turns the body into ArticleCardData items that replace the results
 * state. That state has three cases: null before any search shows nothing, an empty list shows the
 * no-results text, and a non-empty list shows tappable headlines.
 */
package com.sollario.livesdk.screens.searchscreen

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.google.gson.Gson
import com.sollario.livesdk.R
import com.sollario.livesdk.data.model.ArticleCardData
import com.sollario.livesdk.navigation.articleViewerRoute
import com.sollario.livesdk.util.Util
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.net.URL

/**
 * Searches the content server's articles (`search.json?q=`); a result opens the article viewer
 * with navigation type "search". Back calls [navBack], here with no values.
 */
@Composable
fun SearchScreen(
    navController: NavController,
    navBack: (String?, String?, String?, String?, String?, String?) -> Unit
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val query = remember { mutableStateOf("") }
    // Null marks "no search yet", kept apart from an empty list so the no-results text does not
    // show on entry.
    val results = remember { mutableStateOf<List<ArticleCardData>?>(null) }

    // The base url is read before launching; each call starts its own coroutine, so two quick
    // searches both run and whichever finishes last sets the results.
    val search = {
        val baseUrl = context.getString(R.string.content_base_url)
        scope.launch {
            results.value = try {
                withContext(Dispatchers.IO) {
                    // The query is read when the request is built, not when search was pressed,
                    // and is passed through Util.encodeURIComponent before being appended after
                    // q=.
                    val json = URL(baseUrl + "search.json?q=" + Util.encodeURIComponent(query.value)).readText()
                    // The body must be a top-level JSON array; an object or malformed text makes
                    // Gson throw, which lands in the catch below.
                    Gson().fromJson(json, Array<ArticleCardData>::class.java).toList()
                }
            } catch (e: Exception) {
                // Any failure, network or parsing, is shown the same way as a search with no
                // matches.
                emptyList()
            }
        }
    }

    Column(Modifier.fillMaxSize()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Back reports no values: all six arguments of navBack are null.
            IconButton(onClick = { navBack(null, null, null, null, null, null) }) {
                Icon(painterResource(R.drawable.back), contentDescription = stringResource(R.string.back_content_description))
            }
            OutlinedTextField(
                value = query.value,
                onValueChange = { query.value = it },
                placeholder = { Text(stringResource(R.string.search_hint)) },
                singleLine = true,
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                keyboardActions = KeyboardActions(onSearch = { search() }),
                modifier = Modifier.weight(1f).padding(8.dp)
            )
            IconButton(onClick = { search() }) {
                Icon(painterResource(R.drawable.search_icon), contentDescription = stringResource(R.string.search_hint))
            }
        }
        // Compared with true so that null, before the first search, shows no message.
        if (results.value?.isEmpty() == true) {
            Text(stringResource(R.string.no_results), modifier = Modifier.padding(16.dp))
        }
        LazyColumn {
            // Null results render as an empty list.
            items(results.value ?: emptyList()) { article ->
                Text(
                    text = article.headline ?: "",
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable {
                            // uniqueId and feedGuid are passed as they are; a missing itemIndex
                            // becomes index 0.
                            navController.navigate(
                                articleViewerRoute(
                                    uniqueId = article.uniqueId,
                                    feedGuid = article.articleFeedGuid,
                                    index = article.itemIndex ?: 0,
                                    section = 0,
                                    subSection = 0,
                                    sectionName = article.sectionName ?: "",
                                    category = article.category ?: "",
                                    navigationType = "search"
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
