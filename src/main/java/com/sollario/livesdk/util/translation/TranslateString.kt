package com.sollario.livesdk.util.translation

/** Looks a key up in the app config's translations; null when the key has none. */
object TranslateString {
    @Volatile
    var translations: Map<String, String> = emptyMap()

    fun getTranslation(key: String?): String? = key?.let { translations[it] }
}
