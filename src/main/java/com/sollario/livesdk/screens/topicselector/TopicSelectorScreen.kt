/*
 * Lists the names of the config's sections with a checkbox each and lets the reader turn them on
 * and off. The name list is built once per config, the local selection is seeded from the bus's
 * replay cache, and each toggle rebuilds the selection, stores it locally and sends it on
 * TopicSelectorEventBus, where the live screen's loadArchiveSections collects it. Names are shown
 * translated where TranslateString has a translation, but the selection always holds the raw
 * names.
 */
package com.sollario.livesdk.screens.topicselector

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.sollario.livesdk.R
import com.sollario.livesdk.appconfig.AppConfig
import com.sollario.livesdk.bus.TopicSelectorEventBus
import com.sollario.livesdk.bus.event.TopicSelectorUpdateEvent
import com.sollario.livesdk.util.translation.TranslateString

/**
 * The config's sections to choose from. Every change goes out through TopicSelectorEventBus, which
 * keeps the latest choice for the live screen; the screen starts from that choice, or from all.
 */
@Composable
fun TopicSelectorScreen(appConfig: AppConfig, navigateUp: () -> Unit) {
    // Sections with no name are dropped here, so they can never be chosen; the list is rebuilt
    // only when appConfig changes.
    val sectionNames = remember(appConfig) { appConfig.sections.orEmpty().mapNotNull { it.name } }
    // Remembered without keys, so the seed is read once per entry; a cached selection may hold
    // names missing from this config, and the next toggle drops them because it filters over
    // sectionNames.
    val selected = remember {
        mutableStateOf(
            TopicSelectorEventBus.topicSelectorUpdateEvents().replayCache.lastOrNull()?.selectedSections
                ?: sectionNames
        )
    }
    Column(Modifier.fillMaxSize()) {
        IconButton(onClick = navigateUp) {
            Icon(painterResource(R.drawable.back), contentDescription = stringResource(R.string.back_content_description))
        }
        Text(
            text = stringResource(R.string.topicselector_tab),
            style = MaterialTheme.typography.titleLarge,
            modifier = Modifier.padding(16.dp)
        )
        LazyColumn {
            items(sectionNames) { name ->
                val isSelected = selected.value.contains(name)
                // Example: sections [A, B, C] with [C, A] selected; tapping B gives [A, B, C],
                // tapping A instead gives [C].
                val toggle = {
                    // The choice keeps the config's order of sections.
                    val newSelection = sectionNames.filter { if (it == name) !isSelected else selected.value.contains(it) }
                    selected.value = newSelection
                    TopicSelectorEventBus.sendTopicSelectorUpdateEvent(TopicSelectorUpdateEvent(newSelection))
                }
                // The row and its checkbox both call the same toggle, so a tap anywhere on the row
                // flips the choice once.
                Row(
                    modifier = Modifier.fillMaxWidth().clickable { toggle() }.padding(horizontal = 16.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Checkbox(checked = isSelected, onCheckedChange = { toggle() })
                    // Falls back to the raw section name when no translation is found.
                    Text(TranslateString.getTranslation(name) ?: name)
                }
            }
        }
    }
}
