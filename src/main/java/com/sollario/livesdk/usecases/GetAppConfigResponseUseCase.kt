/*
 * Loads config.json from the base URL on the first successful call and keeps the parsed result in
 * memory. Each call also copies the config's translations into TranslateString.
 */
package com.sollario.livesdk.usecases

import com.google.gson.Gson
import com.sollario.livesdk.appconfig.AppConfig
import com.sollario.livesdk.util.translation.TranslateString
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import java.net.URL

/** Fetches the app config from the content server once, and then answers from memory. */
class GetAppConfigResponseUseCase(private val baseUrl: String) {
    /**
     * Serialises calls, so concurrent first calls fetch once and the others wait for the stored
     * result.
     */
    private val mutex = Mutex()
    /**
     * Stays null after a null result or a thrown failure, so the next call fetches again.
     */
    private var appConfig: AppConfig? = null

    suspend operator fun invoke(): AppConfig? = mutex.withLock {
        appConfig ?: withContext(Dispatchers.IO) {
            Gson().fromJson(URL(baseUrl + "config.json").readText(), AppConfig::class.java)
        }.also {
            appConfig = it
            // Runs on every call, cached or not; a null config leaves the translations empty.
            TranslateString.translations = it?.translations ?: emptyMap()
        }
    }
}
