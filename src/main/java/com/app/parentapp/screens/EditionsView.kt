package com.app.parentapp.screens

import android.content.Context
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
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.fragment.app.FragmentManager
import com.app.parentapp.R
import com.google.gson.Gson
import com.sollario.livesdk.appconfig.AppConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.URL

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
    val editions = remember { mutableStateOf<List<Edition>>(emptyList()) }
    LaunchedEffect(Unit) {
        editions.value = try {
            withContext(Dispatchers.IO) {
                val json = URL(context.getString(R.string.content_base_url) + "editions.json").readText()
                Gson().fromJson(json, Array<Edition>::class.java).toList()
            }
        } catch (e: Exception) {
            emptyList()
        }
    }
    Column(Modifier.fillMaxSize()) {
        Text(
            text = stringResource(R.string.editions_tab),
            style = MaterialTheme.typography.titleLarge,
            modifier = Modifier.padding(16.dp)
        )
        LazyColumn {
            items(editions.value) { edition ->
                Column(
                    Modifier
                        .fillMaxWidth()
                        .clickable { openEdition(context, edition) }
                        .padding(16.dp)
                ) {
                    Text(edition.title ?: "", style = MaterialTheme.typography.titleMedium)
                    Text(edition.date ?: "", style = MaterialTheme.typography.bodySmall)
                }
                HorizontalDivider()
            }
        }
    }
}

fun openEdition(context: Context, edition: Edition) {
    TODO("issue 9: start the app's popup reader activity on this edition")
}
