/*
 * Shows a bottom-bar tab that has subtabs. decodeSubtabs turns the route's URL-safe Base64 JSON
 * into TabsItem entries, a scrollable tab row lists them, and the selected subtab's feed is drawn
 * with FeedCards. The selected index is kept with rememberSaveable keyed on the tab name, so it
 * persists across recomposition and saved state. When decoding gives nothing, only the translated
 * tab name is shown.
 */
package com.sollario.livesdk.screens.customtab

import android.util.Base64
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.sollario.livesdk.appconfig.TabsItem
import com.sollario.livesdk.screens.feed.FeedCards
import com.sollario.livesdk.util.translation.TranslateString

/**
 * A bottom bar tab with subtabs: the subtabs come from the route's JSON (URL-safe Base64, as the
 * bottom bar encodes it) and show as tabs, each one a feed.
 */
@Composable
fun CustomTabScreen(
    tabName: String,
    json: String,
    selectedIndex: Int,
    selectedItem: (String, String, String, Int, Int, Int, String, String, Boolean) -> Unit,
    navigateToScreen: (String) -> Unit,
) {
    // Decoding is remembered per json value, so it runs again only when the route's json changes.
    val subtabs = remember(json) { decodeSubtabs(json) }
    // The route's index is clamped into the subtab range. With 3 subtabs an index of 7 becomes 2,
    // and with none it becomes 0.
    val selected = rememberSaveable(tabName) { mutableIntStateOf(selectedIndex.coerceIn(0, maxOf(subtabs.size - 1, 0))) }

    Column(Modifier.fillMaxSize()) {
        // Without subtabs there is nothing to index, so the column stops after the name and never
        // reaches subtabs[selected].
        if (subtabs.isEmpty()) {
            Text(TranslateString.getTranslation(tabName) ?: tabName)
            return@Column
        }
        ScrollableTabRow(selectedTabIndex = selected.intValue) {
            subtabs.forEachIndexed { index, subtab ->
                val name = subtab.tabname ?: ""
                Tab(
                    selected = selected.intValue == index,
                    onClick = { selected.intValue = index },
                    text = { Text(TranslateString.getTranslation(name) ?: name) }
                )
            }
        }
        val subtab = subtabs[selected.intValue]
        // Keying on the index gives each subtab its own FeedCards composition, so its remembered
        // state and effects start fresh when the reader switches subtabs.
        key(selected.intValue) {
            FeedCards(
                feedGuid = subtab.`object`?.feedguid ?: "",
                sectionName = subtab.`object`?.sectionname ?: subtab.tabname ?: "",
                selectedItem = selectedItem,
                navigateToScreen = navigateToScreen
            )
        }
    }
}

/** The subtabs from the route's Base64 JSON; an empty or unreadable one gives none. */
fun decodeSubtabs(json: String): List<TabsItem> {
    // Any failure, such as bad Base64 or malformed JSON, is caught and gives an empty list. A null
    // Gson result also gives an empty list.
    return try {
        val text = String(Base64.decode(json.trim(), Base64.URL_SAFE))
        if (text.isEmpty()) emptyList()
        else Gson().fromJson<List<TabsItem>>(text, object : TypeToken<List<TabsItem>>() {}.type) ?: emptyList()
    } catch (e: Exception) {
        emptyList()
    }
}
