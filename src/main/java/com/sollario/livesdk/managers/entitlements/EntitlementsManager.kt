package com.sollario.livesdk.managers.entitlements

import com.sollario.livesdk.enums.AccessLevelType
import com.sollario.reader_sdk.ReaderManagerInstance

/**
 * Decides whether the reader may open content. Free content is always open; anything else only to
 * a reader the reader SDK's security manager reports as logged in or subscribed. Without a reader
 * instance there is no access.
 *
 * @param requestLogin when access is denied, also ask the security manager for a sign-in.
 */
class EntitlementsManager(private val requestLogin: Boolean) {

    companion object {
        /** The access level of content whose feed gives [contentAccessLevel]. */
        fun checkEntitlements(contentAccessLevel: String?): AccessLevelType.AccessLevel =
            AccessLevelType.AccessLevel.fromValue(contentAccessLevel)

        /** True when the current reader may open content of [accessLevel]. */
        fun hasAccess(accessLevel: AccessLevelType.AccessLevel): Boolean = when (accessLevel) {
            AccessLevelType.AccessLevel.FREE -> true
            else -> ReaderManagerInstance.getInstance()?.securityManager?.let {
                it.isLoggedIn || it.hasSubscription()
            } ?: false
        }
    }

    /**
     * Runs [onAccessGranted] when the reader may open content needing [requiredLevel] (the stricter
     * of it and [contentLevel] counts), otherwise [onAccessDenied].
     */
    fun obtainAccessToContent(
        requiredLevel: AccessLevelType.AccessLevel,
        onAccessGranted: () -> Unit,
        onAccessDenied: () -> Unit,
        contentLevel: AccessLevelType.AccessLevel
    ) {
        if (hasAccess(maxOf(requiredLevel, contentLevel))) {
            onAccessGranted()
        } else {
            if (requestLogin) {
                ReaderManagerInstance.getInstance()?.securityManager?.requestLogin()
            }
            onAccessDenied()
        }
    }
}
