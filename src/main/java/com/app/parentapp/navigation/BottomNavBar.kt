/*
 * Draws the bottom navigation bar from the tab list the view model publishes and keeps its
 * highlighted tab in step with navigation. BottomNavBar turns the TabsItem list into
 * NavigationItem entries through createBottomBarMenu. It works out the starting selection with
 * findCurrentPage and hands items and selection to BottomAppBarContent, which draws each tab's
 * icon and label. Two paths write the selection state: a tap tracks the tab, selects it and then
 * navigates, and a destination listener maps later route changes back onto a tab.
 * createBottomBarMenu also writes routes into shared NavigationItem objects, so the menu built
 * last decides the Feed and WebView routes.
 */
package com.app.parentapp.navigation

import android.util.Base64
import android.util.Log
import android.webkit.URLUtil
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import androidx.navigation.NavHostController
import com.app.parentapp.MainActivity
import com.app.parentapp.R
import com.app.parentapp.controllers.AppController
import com.app.parentapp.util.HelpfulUtils
import com.app.parentapp.viewmodels.SimpleBaseScreenViewModel
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import com.google.gson.Gson
import com.sollario.livesdk.SollaRioSdk
import com.sollario.livesdk.appconfig.TabsItem
import com.sollario.livesdk.navigation.Screens
import com.sollario.livesdk.screens.play.VideoWebViewPool
import com.sollario.livesdk.ui.theme.LocalCustomColorPalette
import com.sollario.livesdk.util.Util
import com.sollario.livesdk.util.translation.TranslateString
import com.sollario.utilities.ColourUtils
import java.util.Collections

/**
 * The menu is rebuilt on every recomposition from the tab list and the reader preference, so a
 * change to either LiveData replaces or reorders the tabs.
 */
@Composable
fun BottomNavBar(
    navController: NavHostController,
    viewModel: SimpleBaseScreenViewModel
) {
    val context = LocalContext.current
    // The context is cast to MainActivity, so outside that activity this line throws a
    // ClassCastException; readerPref decides whether Editions or Live is swapped in
    // createBottomBarMenu.
    val readPreferredHome =
        (context as MainActivity).readerPref.observeAsState()
    val bottomBarContent = viewModel.bottomBarItems.observeAsState(listOf())
    // Returning before any remember call means the remembered state below is created fresh on the
    // first composition that has tabs.
    if (bottomBarContent.value.isEmpty()) return
    val menuItems = createBottomBarMenu(bottomBarContent.value, readPreferredHome.value)
    val currentBackStackEntry = navController.currentBackStackEntryFlow.collectAsState(initial = null)
    // collectAsState starts at null, so on the first composition currentRoute is null and the
    // selection falls back to the controller's current destination; after that only a tap writes
    // currentRoute.
    val currentRoute = remember { mutableStateOf(currentBackStackEntry.value?.destination?.route) }
    val selectedItem = remember { mutableStateOf(navController.currentDestination?.route) }

    // Keyed on currentRoute, so a tap creates a new state holding findCurrentPage's answer for the
    // tapped route; between taps the same state object is kept and the listener writes into it.
    val selectedRoute = remember(currentRoute.value) {
        val routeToCheck = currentRoute.value ?: selectedItem.value
        mutableStateOf(findCurrentPage(routeToCheck, menuItems))
    }
    // Registered once per nav controller (adding it calls it at once), so a navigation is tracked
    // once here; it moves the highlight of the selection state the bar draws now.
    val drawnSelectedRoute = rememberUpdatedState(selectedRoute)
    // Wrapping the state and the menu lets the listener, added once, read the state object and
    // menu of the latest composition instead of those captured when it was added.
    val drawnMenuItems = rememberUpdatedState(menuItems)
    DisposableEffect(navController) {
    val selectedRoute by drawnSelectedRoute
    val menuItems by drawnMenuItems
    val listener = NavController.OnDestinationChangedListener { _, destination, _ ->
        //Track bottom bar state
        val rawRoute = destination.route
        // Splitting on slashes lets each path segment be tested on its own, for example "a/b"
        // gives ["a", "b"]; for a null route the empty-string fallbacks below apply.
        val splitRoute = rawRoute?.split("/")
        val previousRoute = selectedRoute.value
        for (menuItem in menuItems) {
            // This compares the first path segment with each item's route. A match here does not
            // end the loop, so a later match overwrites the selection and each match is tracked
            // separately. The item selected before this change is not tracked again: a tap has
            // selected and tracked it already.
            if (menuItem.route.contains(splitRoute?.firstOrNull() ?: "")) {
                selectedRoute.value = menuItem.route
                if (previousRoute != menuItem.route) viewModel.trackBottomBarItemEvent(menuItem.title)
            }
            // The second segment is matched against the item's title, not its route, and this
            // match ends the loop, so it wins over any later first-segment match.
            if (splitRoute?.size ?: 0 > 1 && menuItem.title.contains(
                    splitRoute?.get(1) ?: ""
                )
            ) {
                selectedRoute.value = menuItem.route
                if (previousRoute != menuItem.route) viewModel.trackBottomBarItemEvent(menuItem.title)
                break
            }
        }
    }
    navController.addOnDestinationChangedListener(listener)
    // Removing the listener on dispose stops a bar that has left the composition from writing into
    // its old state.
    onDispose { navController.removeOnDestinationChangedListener(listener) }
    }

    val configuration = LocalConfiguration.current
    // Height is worked out again only when the screen width in dp changes, such as on rotation.
    val screenWidth = remember(configuration) { configuration.screenWidthDp.dp }
    val navBarHeight = remember(screenWidth) {
        Util().calculateAppNavBarHeight(screenWidth)
    }


    NavigationBar(
        modifier = Modifier
            .padding(start = 8.dp, top = 4.dp, end = 8.dp, bottom = 4.dp)
            .height(navBarHeight),
        containerColor = MaterialTheme.colorScheme.background,
        contentColor = LocalCustomColorPalette.current.textColor
    ) {
        // A tap tracks the tab, closes settings, records the last tab with the SDK, clears the
        // video web view pool and only then navigates. The selection is written before navigate,
        // so the listener's previous-route check sees the tapped tab and does not track it again.
        // Writing currentRoute last re-keys selectedRoute.
        BottomAppBarContent(
            items = menuItems,
            selectedItem = selectedRoute.value,
            viewModel,
            onItemClicked = { route, title ->
                // Navigate to the selected route
                viewModel.trackBottomBarItemEvent(title)
                AppController.settingsPageOpen(false)
                selectedRoute.value = route
                SollaRioSdk.setLastSelectedTab(title)
                VideoWebViewPool.clearPool()
                navController.navigate(route)
                currentRoute.value = route
            }
        )
    }
}

/**
 * Returns the route of the first item that matches, or else the first item's route, so items must
 * not be empty. A null or empty route matches the first item at once, because every string
 * contains the empty string.
 */
fun findCurrentPage(currentRoute: String?, items: List<NavigationItem>): String {
    for (j in items.indices) {
        val inputString = currentRoute ?: ""
        if (!inputString.isNullOrEmpty() && inputString.contains(Screens.CustomTabScreen.route)) {
            // Only the {json} placeholder text is removed; the rest of the current route must
            // appear unchanged inside the item's route for this branch to match.
            val inputStringCustomTabs = inputString.replace("{json}", "")
            if (items[j].route.contains(inputStringCustomTabs)) {
                return items[j].route
            }
        }

        // Any route, custom or not, also matches an item whose route contains it as a substring,
        // so a short route can match a longer item route.
        if (items[j].route.contains(currentRoute ?: "")) {
            return items[j].route
        }
    }
    // When nothing matched, the leftmost tab is highlighted.
    return items[0].route
}

@OptIn(ExperimentalGlideComposeApi::class)
@Composable
fun BottomAppBarContent(
    items: List<NavigationItem>,
    selectedItem: String,
    viewModel: SimpleBaseScreenViewModel,
    onItemClicked: (String, String) -> Unit
) {

    val lightGreyColor = if (isSystemInDarkTheme()) {
        Color(0xFFA3A3A6)
    } else {
        Color(color = 0xFF636366)
    }

    // In dark theme the selected colour is always white; in light theme it is the configured brand
    // colour, or black when none is set.
    val appColor = if (isSystemInDarkTheme()) {
        Color.White
    } else {
        val color = viewModel.appConfig?.app?.theme?.brandcolor ?: ""
        if (color.isNotEmpty()) {
            Color(ColourUtils.convertRgbToColour(color))
        } else {
            Color.Black

        }
    }

    val configuration = LocalConfiguration.current
    val screenWidth = remember(configuration) { configuration.screenWidthDp.dp }
    // Depends on the tab count and the screen width; the rule and its numbers are in
    // calculateFontSize.
    val fontSize = remember(screenWidth) {
        calculateFontSize(items.size, screenWidth.value)
    }

    BoxWithConstraints {
        // Icon size follows the width this box is given, not the screen: 300dp gives 20dp, 400dp
        // gives 22dp and 600dp gives 26dp.
        val iconSize = when {
            maxWidth < 320.dp -> 20.dp
            maxWidth < 480.dp -> 22.dp
            else -> 26.dp
        }
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            items.forEach { item ->
                val isSelected = selectedItem == item.route
                // selected stays false, so the material indicator never marks a tab and the tints
                // below show the selection. Tapping the tab that is already selected does nothing,
                // because onItemClicked runs only for a different route.
                NavigationBarItem(
                    selected = false,
                    onClick = {
                        if (selectedItem != item.route) {
                            onItemClicked(item.route, item.title)
                        }
                    },
                    icon = {
                        val imageUrl = when (isSystemInDarkTheme()) {
                            // In dark theme the dark icon is used only when it is non-empty and
                            // URLUtil accepts it as a URL; otherwise the normal icon URL is used.
                            true -> {
                                if (item.darkIconUrl?.isNotEmpty() == true && URLUtil.isValidUrl(
                                        item.darkIconUrl
                                    )
                                ) {
                                    item.darkIconUrl
                                } else {
                                    item.iconUrl
                                }
                            }

                            false -> {
                                item.iconUrl
                            }
                        }
                        val tintColor = if (isSelected) appColor else lightGreyColor
                        // Apply color tint dynamically
                        val colorFilter = ColorFilter.tint(tintColor)

                        if (!imageUrl.isNullOrEmpty()) {
                            // Remote icons are loaded with Glide and tinted through a colour
                            // filter, so the image's own colours are replaced by the selected or
                            // grey colour.
                            GlideImage(
                                model = imageUrl,
                                contentDescription = "",
                                modifier = Modifier.size(iconSize),
                                contentScale = ContentScale.Fit,
                                colorFilter = colorFilter

                            )
                        } else {
                            // With no icon URL the bundled drawable is shown, tinted the same way,
                            // with the item's title string as content description.
                            Icon(
                                painter = painterResource(item.icon),
                                contentDescription = stringResource(item.titleId),
                                modifier = Modifier.size(iconSize),
                                tint = tintColor
                            )

                        }

                    },
                    label = {
                        val translatableText = getTitle(item, LocalContext.current)
                        TranslateString.getTranslation(translatableText)?.let {
                            // The label is drawn only when the translation lookup returns text;
                            // when it returns null the tab shows its icon alone.
                            val textColor = if (isSelected) {
                                appColor
                            } else {
                                lightGreyColor
                            }
                            // softWrap false with visible overflow keeps each label on one line
                            // and lets long text run past the item's bounds instead of being cut.
                            Text(
                                text = it,
                                color = textColor,
                                fontSize = fontSize.sp,
                                fontWeight = FontWeight.Bold,
                                textAlign = TextAlign.Center,
                                overflow = TextOverflow.Visible,
                                softWrap = false,
                                style = MaterialTheme.typography.labelSmall
                            )

                        }

                    }
                )

            }
        }
    }
}

/**
 * Screens under 360dp always get 8.5sp, whatever the tab count; otherwise fewer than five tabs get
 * 12sp and five or more get 10sp. Example: 411dp with 5 tabs gives 10sp, 340dp with 3 tabs gives
 * 8.5sp.
 */
fun calculateFontSize(numberOfTabs: Int, screenWidthDp: Float): Float {
    return when {
        screenWidthDp < 360 -> 8.5f
        numberOfTabs < 5 -> 12f
        else -> 10f
    }
}

/**
 * Maps each remote tab, in order, to a NavigationItem chosen by its type; tabs whose type matches
 * no branch are left out, and a null list gives an empty menu. Most types reuse a shared
 * NavigationItem object, updated with the tab's name and icons.
 */
fun createBottomBarMenu(
    bottomBarContent: List<TabsItem>?,
    readerPref: String?
): List<NavigationItem> {
    val newMenu = ArrayList<NavigationItem>()
    if (bottomBarContent != null) {
        for (item in bottomBarContent) {
            val itemType = item.type
            if (itemType == (NavigationItem.Live.type)) {
                NavigationItem.Live.let {
                    newMenu.add(
                        updateDataFromRemote(
                            item = it,
                            name = item.tabname,
                            iconUrl = item.tabicon,
                            darkIconUrl = item.darktabicon
                        )
                    )
                }
            } else if (itemType == (NavigationItem.Subtabs.type)) {
                val tabs = item.`object`?.tabItems
                val json =
                    if (tabs != null) Gson().toJson(tabs) else ""

                // URL-safe Base64 without line wrapping keeps the JSON free of '/', '+' and
                // newlines, so it fits in one path segment. A tab with no tabItems encodes the
                // empty string.
                val encodedJson =
                    Base64.encodeToString(json.toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP)

                // The route carries, in order, the tab name, the encoded JSON, a segment holding a
                // single space and a trailing 0.
                val route =
                    Screens.CustomTabScreen.route + "/" + item.tabname + "/" + encodedJson + "/ " + "/0"

                Log.v("NavBottom", item.tabname.toString())
                val title = item.tabname
                val iconUrl = item.tabicon
                val darkIconUrl = item.darktabicon

                // A sub-tab without a name or an icon URL is skipped; the dark icon may be null.
                if (title != null && iconUrl != null) {
                    NavigationItem.createCustomItem(
                        route = route,
                        title = R.string.search_tab,
                        icon = R.drawable.search_icon,
                        name = title,
                        type = NavigationItem.Subtabs.type,
                        iconUrl = iconUrl,
                        darkIconUrl = darkIconUrl
                    ).let { newMenu.add(it) }
                }

            } else if (itemType == (NavigationItem.Feed.type)) {

                // This sets the route on the shared Feed object, so with several Feed tabs the
                // last tab's route is the one every Feed entry carries. The section name follows "
                // /", with a space before the slash.
                NavigationItem.Feed.route = (Screens.FeedScreen.route
                        + "/" + item.`object`?.feedguid
                        + " /" + item.`object`?.sectionname)
                newMenu.add(
                    updateDataFromRemote(
                        item = NavigationItem.Feed,
                        name = item.tabname,
                        iconUrl = item.tabicon,
                        darkIconUrl = item.darktabicon
                    )
                )
            } else if (itemType == (NavigationItem.Editions.type)) {
                NavigationItem.Editions.let {
                    newMenu.add(
                        updateDataFromRemote(
                            item = it,
                            name = item.tabname,
                            iconUrl = item.tabicon,
                            darkIconUrl = item.darktabicon
                        )
                    )
                }

            } else if (itemType == (NavigationItem.Play.type)) {
                // A Play tab whose value is exactly "webview" becomes the WebviewPuzzle entry; any
                // other value, null included, becomes Play.
                val url = item.value
                if (url == "webview") {
                    NavigationItem.WebviewPuzzle.let {
                        newMenu.add(
                            updateDataFromRemote(
                                item = it,
                                name = item.tabname,
                                iconUrl = item.tabicon,
                                darkIconUrl = item.darktabicon
                            )
                        )
                    }
                } else {
                    NavigationItem.Play.let {
                        newMenu.add(
                            updateDataFromRemote(
                                item = it,
                                name = item.tabname,
                                iconUrl = item.tabicon,
                                darkIconUrl = item.darktabicon
                            )
                        )
                    }


                }

            } else if (itemType == (NavigationItem.MyContent.type)) {

                NavigationItem.MyContent.let {
                    newMenu.add(
                        updateDataFromRemote(
                            item = it,
                            name = item.tabname,
                            iconUrl = item.tabicon,
                            darkIconUrl = item.darktabicon
                        )
                    )
                }
            } else if (itemType == (NavigationItem.Settings.type)) {
                NavigationItem.Settings.let {
                    newMenu.add(
                        updateDataFromRemote(
                            item = it,
                            name = item.tabname,
                            iconUrl = item.tabicon,
                            darkIconUrl = item.darktabicon
                        )
                    )
                }

            } else if (itemType == (NavigationItem.TopicSelector.type)) {
                NavigationItem.TopicSelector.let {
                    newMenu.add(
                        updateDataFromRemote(
                            item = it,
                            name = item.tabname,
                            iconUrl = item.tabicon,
                            darkIconUrl = item.darktabicon
                        )
                    )
                }

            } else if (itemType == (NavigationItem.Search.type)) {
                NavigationItem.Search.let {
                    newMenu.add(
                        updateDataFromRemote(
                            item = it,
                            name = item.tabname,
                            iconUrl = item.tabicon,
                            darkIconUrl = item.darktabicon
                        )
                    )
                }

            } else if (itemType == (NavigationItem.Watch.type)) {
                NavigationItem.Watch.let {
                    newMenu.add(
                        updateDataFromRemote(
                            item = it,
                            name = item.tabname,
                            iconUrl = item.tabicon,
                            darkIconUrl = item.darktabicon
                        )
                    )
                }

            }else if (itemType == (NavigationItem.WebView.type)) {
                // Update the route with the hashed url
                updatePathParameters(
                    NavigationItem.WebView,
                    "{url}",
                    HelpfulUtils.encodeURL((item.value ?: "")),
                )

                // The WebView entry is added only after its route parameter is filled from this
                // tab's value, so these two steps must stay in this order.
                NavigationItem.WebView.let {

                    newMenu.add(
                        updateDataFromRemote(
                            item = it,
                            name = item.tabname,
                            iconUrl = item.tabicon,
                            darkIconUrl = item.darktabicon
                        )
                    )
                }

            }else if (itemType == (NavigationItem.Podcast.type)) {
                NavigationItem.Podcast.let {
                    newMenu.add(
                        updateDataFromRemote(
                            item = it,
                            name = item.tabname,
                            iconUrl = item.tabicon,
                            darkIconUrl = item.darktabicon
                        )
                    )
                }

            }
        }
    }

// set live in correct location if request.
    val editionsIndex = newMenu.indexOf(NavigationItem.Editions)
    // Example: menu [Live, Feed, Editions] with preference Editions gives indices 2 and 0, so they
    // swap to [Editions, Feed, Live]. The preferred tab takes the other tab's slot, which is first
    // only when that tab was first.
    val liveIndex = newMenu.indexOf(NavigationItem.Live)
    if ((readerPref == NavigationItem.Editions.type && editionsIndex != 0) ||
        (readerPref == NavigationItem.Live.type && liveIndex != 0)
    )
        // Only when both are in the menu: a config without one of them keeps its order.
        if (editionsIndex >= 0 && liveIndex >= 0)
        Collections.swap(newMenu, editionsIndex, liveIndex)
//return menu items
    return newMenu
}
