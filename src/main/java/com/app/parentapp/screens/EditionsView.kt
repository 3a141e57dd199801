/*
 * Builds the editions tab from JSON lists the content server serves, and opens a chosen edition in
 * the popup reader. rememberContentList fetches a JSON array off the main thread into Compose
 * state, and ContentListScreen draws any such list with a row and a tap handler the caller
 * supplies. Tapping an edition starts openEdition in the screen's coroutine scope. openEdition
 * fetches that edition's pages, turns each into a PopupPage inside a PageCollection, and hands the
 * collection to PopupReaderActivity through the reader SDK's courier manager.
 */
package com.app.parentapp.screens

import android.content.Context
import android.content.Intent
import android.util.Log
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
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.fragment.app.FragmentManager
import com.app.parentapp.PopupReaderActivity
import com.app.parentapp.R
import com.google.gson.Gson
import com.sollario.livesdk.appconfig.AppConfig
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.component.`object`.content.PopupContentObject
import com.sollario.reader_sdk.component.`object`.content.PopupPage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.net.URL

/** The JSON list the content server serves at [path], fetched once: empty until it comes, or when it fails. */
@Composable
fun <T> rememberContentList(path: String, type: Class<Array<T>>): State<List<T>> {
    // The context is read here, during composition, because the effect below runs outside
    // composition and cannot read LocalContext.
    val context = LocalContext.current
    // The state is remembered without a key, so when path changes the previous list stays shown
    // until the new fetch assigns its result.
    val list = remember { mutableStateOf<List<T>>(emptyList()) }
    // Keyed on path: the fetch runs when the composable enters, runs again only when path changes,
    // and is cancelled when the composable leaves.
    LaunchedEffect(path) {
        list.value = try {
            // The network read and the parsing run on the IO dispatcher, and the result is
            // assigned once withContext returns.
            withContext(Dispatchers.IO) {
                // The path is appended to the base URL resource as it stands, so callers pass a
                // path relative to that base, such as "editions.json".
                val json = URL(context.getString(R.string.content_base_url) + path).readText()
                Gson().fromJson(json, type).toList()
            }
        } catch (e: Exception) {
            emptyList()
        }
    }
    return list
}

/** An edition as the content server lists it in editions.json. */
data class Edition(
    val id: String? = null,
    val title: String? = null,
    val date: String? = null,
)

/** The editions the content server serves; opening one starts the popup reader. */
@Composable
fun EditionsView(appConfig: AppConfig, fragmentManager: FragmentManager) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    /**
     * The array class lets Gson build a typed array despite erasure, and rememberContentList turns
     * that array into a list.
     */
    val editions = rememberContentList("editions.json", Array<Edition>::class.java)
    /**
     * The tap starts openEdition in the screen's scope, so leaving the screen cancels a fetch that
     * is still running.
     */
    ContentListScreen(stringResource(R.string.editions_tab), editions.value, { edition ->
        scope.launch { openEdition(context, edition) }
    }) { edition ->
        Text(edition.title ?: "", style = MaterialTheme.typography.titleMedium)
        // A missing title or date shows as empty text, so the row still draws.
        Text(edition.date ?: "", style = MaterialTheme.typography.bodySmall)
    }
}

/** A screen's title over a list of the content server's items, one row each, a tap on a row opening it. */
@Composable
fun <T> ContentListScreen(title: String, items: List<T>, onOpen: (T) -> Unit, row: @Composable (T) -> Unit) {
    Column(Modifier.fillMaxSize()) {
        Text(
            text = title,
            style = MaterialTheme.typography.titleLarge,
            modifier = Modifier.padding(16.dp)
        )
        LazyColumn {
            // Each item gets one clickable, padded column with a divider under it, the last item
            // included.
            items(items) { item ->
                Column(
                    Modifier
                        .fillMaxWidth()
                        .clickable { onOpen(item) }
                        .padding(16.dp)
                ) {
                    row(item)
                }
                HorizontalDivider()
            }
        }
    }
}

/** A page of an edition as the content server serves it in editions/<id>.json: one popup. */
private class EditionPage(
    val pageId: String? = null, val thumbnailUrl: String? = null, val id: String? = null,
    val title: String? = null, val body: String? = null, val image: String? = null, val shareLink: String? = null
)

/**
 * The whole edition file; when its id or title is absent, openEdition takes the listed edition's
 * instead.
 */
private class EditionPages(val id: String? = null, val title: String? = null, val pages: List<EditionPage>? = null)

/** Fetches the edition's popups and opens them in the app's popup reader at the first page. */
suspend fun openEdition(context: Context, edition: Edition) {
    /**
     * The pages are fetched afresh on the IO dispatcher every time an edition is opened.
     */
    val pages = try {
        withContext(Dispatchers.IO) {
            val json = URL(context.getString(R.string.content_base_url) + "editions/" + edition.id + ".json").readText()
            Gson().fromJson(json, EditionPages::class.java)
        }
    } catch (e: Exception) {
        // On any fetch or parse failure the error is logged and no reader opens.
        Log.e("EditionsView", "The edition ${edition.id} could not be loaded", e)
        return
    }
    /**
     * Example: a file with no id and three pages gives a collection with the listed edition's id
     * and three PopupPages in file order. When pages is absent, the collection is empty.
     */
    val collection = PageCollection(pages.id ?: edition.id, pages.title ?: edition.title, pages.pages.orEmpty().map {
        PopupPage(it.pageId, it.thumbnailUrl, PopupContentObject(it.id, it.title, it.body, it.image, it.shareLink))
    })
    val intent = Intent(context, PopupReaderActivity::class.java)
    /**
     * The reader SDK's courier manager attaches the collection to the intent, together with its
     * editionGuid.
     */
    ReaderManagerInstance.getInstance().courierManager.passObjectViaIntent(intent, collection, collection.editionGuid)
    context.startActivity(intent)
}
