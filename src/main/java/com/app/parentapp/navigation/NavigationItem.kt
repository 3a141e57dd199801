package com.app.parentapp.navigation

import android.content.Context
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.app.parentapp.R
import com.sollario.livesdk.navigation.Screens as SdkScreens

/**
 * A bottom bar item. The fixed items are shared objects: the config fills in their name and icons
 * (updateDataFromRemote), and the Feed and WebView items have their route rewritten.
 */
open class NavigationItem(
    var route: String,
    @StringRes val titleId: Int,
    @DrawableRes val icon: Int,
    val type: String,
    var name: String? = null,
    var iconUrl: String? = null,
    var darkIconUrl: String? = null,
) {
    // The route as declared, so that path parameters can be filled in again on every menu build.
    internal val routeTemplate = route

    /** The tab's name from the config; it is what is tracked and recorded as the last tab. */
    val title: String
        get() = name ?: ""

    object Live : NavigationItem(SdkScreens.LiveScreen.route, R.string.live_tab, R.drawable.queue_icon, "live")
    object Subtabs : NavigationItem(SdkScreens.CustomTabScreen.route, R.string.search_tab, R.drawable.search_icon, "subtabs")
    object Feed : NavigationItem(SdkScreens.FeedScreen.route, R.string.feed_tab, R.drawable.queue_icon, "feed")
    object Editions : NavigationItem(Screens.EditionsTab.route, R.string.editions_tab, R.drawable.queue_icon, "editions")
    object Play : NavigationItem(Screens.PlayTab.route, R.string.play_tab, R.drawable.play, "play")
    object WebviewPuzzle : NavigationItem(Screens.WebviewPuzzle.route, R.string.puzzle_tab, R.drawable.play, "webviewpuzzle")
    object MyContent : NavigationItem(Screens.MyContentTab.route, R.string.mycontent_tab, R.drawable.queue_icon, "mycontent")

    // The settings route carries its five path segments: paywall, my account, content access
    // level, unique id and subscription. Nobody is signed in, so nothing is granted.
    object Settings : NavigationItem(
        Screens.SettingsTab.route + "/false/false/none/ /false",
        R.string.settings_tab, R.drawable.queue_icon, "settings"
    )

    object TopicSelector : NavigationItem(SdkScreens.TopicSelectorScreen.route, R.string.topicselector_tab, R.drawable.queue_icon, "topicselector")
    object Search : NavigationItem(Screens.SearchScreen.route, R.string.search_tab, R.drawable.search_icon, "search")
    object Watch : NavigationItem(SdkScreens.WatchScreen.route, R.string.watch_tab, R.drawable.play, "watch")
    object WebView : NavigationItem(SdkScreens.WebViewScreen.route + "/{url}", R.string.webview_tab, R.drawable.queue_icon, "webview")
    object Podcast : NavigationItem(Screens.PodcastScreen.route, R.string.podcast_tab, R.drawable.headphones, "podcast")

    companion object {
        fun createCustomItem(
            route: String,
            @StringRes title: Int,
            @DrawableRes icon: Int,
            name: String,
            type: String,
            iconUrl: String?,
            darkIconUrl: String?
        ): NavigationItem = NavigationItem(route, title, icon, type, name, iconUrl, darkIconUrl)
    }
}

/** Fills a shared item with the config tab's name and icons, and returns the same item. */
fun updateDataFromRemote(
    item: NavigationItem,
    name: String?,
    iconUrl: String?,
    darkIconUrl: String?
): NavigationItem {
    item.name = name
    item.iconUrl = iconUrl
    item.darkIconUrl = darkIconUrl
    return item
}

/** Replaces a path parameter such as "{url}" in the item's declared route with the given value. */
fun updatePathParameters(item: NavigationItem, parameter: String, value: String) {
    item.route = item.routeTemplate.replace(parameter, value)
}

/** The key to translate for the item's label: the config's tab name, else the item's own title. */
fun getTitle(item: NavigationItem, context: Context): String {
    return item.name ?: context.getString(item.titleId)
}
