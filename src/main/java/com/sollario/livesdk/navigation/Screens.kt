/*
 * Gives each SDK destination a fixed base route as a singleton object, so the nav graph and the
 * code that navigates build routes from the same strings.
 */
package com.sollario.livesdk.navigation

/** The SDK's destinations, registered by SollaRioSDKNavGraph. */
sealed class Screens(val route: String) {
    object LiveScreen : Screens("live")
    object FeedScreen : Screens("feed")
    object CustomTabScreen : Screens("customtab")
    object WebViewScreen : Screens("webview")
    object TopicSelectorScreen : Screens("topicselector")
    object WatchScreen : Screens("watch")
    object GalleryScreen : Screens("gallery")
}
