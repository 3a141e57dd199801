package com.sollario.livesdk.util.shared

/** Names of the SDK's shared preferences file and keys, used through `.name`. */
enum class SharedPrefsConstants {
    // The preferences file
    PS_PREFS_KEY,
    // Set at app launch; the first tracked subsection event after it reports "Launch"
    APP_LAUNCH
}
