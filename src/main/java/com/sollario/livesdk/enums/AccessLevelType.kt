package com.sollario.livesdk.enums

/**
 * Access levels of content: free content is open to everyone, registered content needs a login
 * and premium content a login or a subscription.
 */
class AccessLevelType {
    enum class AccessLevel {
        FREE,
        REGISTERED,
        PREMIUM;

        companion object {
            /**
             * Maps a content access level as the feeds give it ("free", "registered", ...) to its
             * level, ignoring case. Anything unknown or missing is PREMIUM, so it is never opened
             * without the check.
             */
            fun fromValue(value: String?): AccessLevel = when (value?.trim()?.lowercase()) {
                "free" -> FREE
                "registered", "metered" -> REGISTERED
                else -> PREMIUM
            }
        }
    }
}
