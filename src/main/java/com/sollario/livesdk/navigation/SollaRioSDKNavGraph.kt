/*
 * Registers the SDK's destinations on the host's NavGraphBuilder and wires each screen's callbacks
 * to the shared NavHostController. Routes carry their values as path segments or query parameters.
 * Each destination reads them back from its back stack entry's arguments and falls back to an
 * empty string, zero or false when a value is missing. Two shared lambdas go to the list screens:
 * openArticle sends an article pick through articleViewerRoute, and navigateToScreen navigates to
 * any ready-made route. articleViewerRoute and galleryRoute write the query strings that the
 * matching destinations here parse, so their parameter names must stay in step on both sides.
 */
package com.sollario.livesdk.navigation

import androidx.fragment.app.FragmentManager
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.sollario.livesdk.appconfig.AppConfig
import com.sollario.livesdk.screens.commenting.CommentingScreen
import com.sollario.livesdk.screens.customtab.CustomTabScreen
import com.sollario.livesdk.screens.feed.FeedScreen
import com.sollario.livesdk.screens.gallery.GalleryScreen
import com.sollario.livesdk.screens.livescreen.LiveScreen
import com.sollario.livesdk.screens.topicselector.TopicSelectorScreen
import com.sollario.livesdk.screens.watch.WatchScreen
import com.sollario.livesdk.screens.webview.WebViewScreen
import com.sollario.livesdk.util.Util
import unnamed.ArticleViewerScreen
import unnamed.ScreenRouteName
import unnamed.WebViewNavArgs

/**
 * Registers the SDK's destinations in the host app's NavHost:
 * - live: "live", and "live/{sectionName}/{subSectionName}?sectionIndex=&subsectionIndex=" to open a
 *   given section and subsection;
 * - feed: "feed/{feedguid}/{sectionname}" (the feed guid may end with a space, as the bottom bar
 *   and the live screen build it);
 * - custom tab: "customtab/{tabname}/{json}/{subtabName}/{subtabIndex}", json being the subtabs'
 *   JSON in URL-safe Base64;
 * - web view: "webview/{url}", the url encoded by HelpfulUtils.encodeURL;
 * - article viewer: [articleViewerRoute]; gallery: [galleryRoute]; commenting:
 *   "Commenting/articleId={articleId}";
 * - topic selector: "topicselector"; watch: "watch".
 */
fun SollaRioSDKNavGraph(
    navGraphBuilder: NavGraphBuilder,
    fragmentManager: FragmentManager,
    navController: NavHostController,
    appConfig: AppConfig,
) {
    // An article chosen on a live or feed screen opens the article viewer at that article.
    val openArticle: (String, String, String, Int, Int, Int, String, String, Boolean) -> Unit =
        { uniqueId, _, feedGuid, position, sectionIndex, subsectionIndex, sectionName, category, _ ->
            navController.navigate(
                articleViewerRoute(
                    uniqueId = uniqueId,
                    feedGuid = feedGuid,
                    index = position,
                    section = sectionIndex,
                    subSection = subsectionIndex,
                    sectionName = sectionName,
                    category = category,
                    navigationType = "live"
                )
            )
        }
    // Navigates to the route string unchanged. The caller must build a route that one of the
    // destinations below matches, or the navigation call finds no destination for it.
    val navigateToScreen: (String) -> Unit = { route -> navController.navigate(route) }

    // Each composable call below adds one destination. apply makes the builder the receiver, so
    // composable can be called on it directly.
    navGraphBuilder.apply {
        // The plain live route passes no section or index arguments, so LiveScreen falls back on
        // its own parameter defaults for them.
        composable(Screens.LiveScreen.route) {
            LiveScreen(
                selectedItem = openArticle,
                topicSelector = { navController.navigate(Screens.TopicSelectorScreen.route) },
                navigateToScreen = navigateToScreen
            )
        }
        // The section and subsection names are required path segments. The two indices are
        // optional query parameters, declared as nullable strings and converted with toIntOrNull,
        // so a missing or non-numeric index reaches LiveScreen as null instead of failing.
        // Example: live/News/Local?sectionIndex=2 gives sectionName News, subSectionName Local,
        // optionalSectionIndex 2 and optionalSubsectionIndex null.
        composable(
            Screens.LiveScreen.route + "/{sectionName}/{subSectionName}" +
                    "?sectionIndex={sectionIndex}&subsectionIndex={subsectionIndex}",
            arguments = listOf(
                navArgument("sectionIndex") { type = NavType.StringType; nullable = true },
                navArgument("subsectionIndex") { type = NavType.StringType; nullable = true }
            )
        ) { entry ->
            LiveScreen(
                selectedItem = openArticle,
                topicSelector = { navController.navigate(Screens.TopicSelectorScreen.route) },
                navigateToScreen = navigateToScreen,
                sectionName = entry.arguments?.getString("sectionName"),
                subSectionName = entry.arguments?.getString("subSectionName"),
                optionalSectionIndex = entry.arguments?.getString("sectionIndex")?.toIntOrNull(),
                optionalSubsectionIndex = entry.arguments?.getString("subsectionIndex")?.toIntOrNull()
            )
        }
        // The feed guid is trimmed because the bottom bar and the live screen may leave a trailing
        // space on it. For example, a guid segment of "abc " reaches FeedScreen as "abc". A
        // missing argument becomes an empty string.
        composable(Screens.FeedScreen.route + "/{feedguid}/{sectionname}") { entry ->
            FeedScreen(
                feedGuid = entry.arguments?.getString("feedguid")?.trim() ?: "",
                sectionName = entry.arguments?.getString("sectionname") ?: "",
                selectedItem = openArticle,
                navigateToScreen = navigateToScreen
            )
        }
        // The subtab index is trimmed and parsed leniently, falling back to 0, and CustomTabScreen
        // then clamps it to the decoded subtab count. The subtabName segment must be present for
        // the route to match, but its value is not read here.
        composable(Screens.CustomTabScreen.route + "/{tabname}/{json}/{subtabName}/{subtabIndex}") { entry ->
            CustomTabScreen(
                tabName = entry.arguments?.getString("tabname") ?: "",
                json = entry.arguments?.getString("json") ?: "",
                selectedIndex = entry.arguments?.getString("subtabIndex")?.trim()?.toIntOrNull() ?: 0,
                selectedItem = openArticle,
                navigateToScreen = navigateToScreen
            )
        }
        // A missing url argument gives WebViewScreen an empty string.
        composable(Screens.WebViewScreen.route + "/{url}") { entry ->
            WebViewScreen(url = entry.arguments?.getString("url") ?: "")
        }
        // Every query parameter has a default, so a route that leaves one out still matches and
        // takes the declared default. index, section and subSection are IntType, so they must
        // appear as plain integers; articleViewerRoute does this by appending Int values directly.
        composable(
            ScreenRouteName.ARTICLEVIEWERSCREEN + "?uniqueId={uniqueId}&feedGuid={feedGuid}&index={index}" +
                    "&section={section}&subSection={subSection}&sectionName={sectionName}&category={category}" +
                    "&navigationType={navigationType}&articleContent={articleContent}&fromBookmarks={fromBookmarks}",
            arguments = listOf(
                navArgument("uniqueId") { type = NavType.StringType; defaultValue = "" },
                navArgument("feedGuid") { type = NavType.StringType; defaultValue = "" },
                navArgument("index") { type = NavType.IntType; defaultValue = 0 },
                navArgument("section") { type = NavType.IntType; defaultValue = 0 },
                navArgument("subSection") { type = NavType.IntType; defaultValue = 0 },
                navArgument("sectionName") { type = NavType.StringType; defaultValue = "" },
                navArgument("category") { type = NavType.StringType; defaultValue = "" },
                navArgument("navigationType") { type = NavType.StringType; defaultValue = "" },
                navArgument("articleContent") { type = NavType.StringType; defaultValue = "" },
                navArgument("fromBookmarks") { type = NavType.BoolType; defaultValue = false }
            )
        ) { entry ->
            val args = entry.arguments
            // openGallery builds its route with galleryRoute, so the image list and headline are
            // URI-encoded before they become query parameters. navigateUp returns to whichever
            // screen opened the article. Articles opened through openArticle always arrive with
            // navigationType "live".
            ArticleViewerScreen(
                uniqueId = args?.getString("uniqueId") ?: "",
                articleContent = args?.getString("articleContent") ?: "",
                feedGuid = args?.getString("feedGuid") ?: "",
                index = args?.getInt("index") ?: 0,
                section = args?.getInt("section") ?: 0,
                subSection = args?.getInt("subSection") ?: 0,
                sectionName = args?.getString("sectionName") ?: "",
                category = args?.getString("category") ?: "",
                navigationType = args?.getString("navigationType") ?: "",
                navController = navController,
                openGallery = { imageList, headline -> navController.navigate(galleryRoute(imageList, headline)) },
                navigateUp = { navController.navigateUp() },
                fromBookmarks = args?.getBoolean("fromBookmarks") ?: false
            )
        }
        // Images and headline default to empty strings. GalleryScreen parses the images text
        // itself, so an empty value gives a pager with no pages.
        composable(
            Screens.GalleryScreen.route + "?images={images}&headline={headline}",
            arguments = listOf(
                navArgument("images") { type = NavType.StringType; defaultValue = "" },
                navArgument("headline") { type = NavType.StringType; defaultValue = "" }
            )
        ) { entry ->
            GalleryScreen(
                imageList = entry.arguments?.getString("images") ?: "",
                headline = entry.arguments?.getString("headline") ?: "",
                navigateUp = { navController.navigateUp() }
            )
        }
        // The article id is carried as key=value inside a single path segment, not a query string.
        // A caller must therefore build it as the commenting name, a slash, the key, an equals
        // sign and the id.
        composable(
            "${ScreenRouteName.COMMENTING}/${WebViewNavArgs.KEY_ARTICLE_ID}={${WebViewNavArgs.KEY_ARTICLE_ID}}"
        ) { entry ->
            CommentingScreen(
                articleId = entry.arguments?.getString(WebViewNavArgs.KEY_ARTICLE_ID) ?: "",
                navigateUp = { navController.navigateUp() }
            )
        }
        // The topic selector gets the AppConfig that was handed to the graph, and closes with
        // navigateUp.
        composable(Screens.TopicSelectorScreen.route) {
            TopicSelectorScreen(appConfig = appConfig, navigateUp = { navController.navigateUp() })
        }
        composable(Screens.WatchScreen.route) {
            WatchScreen()
        }
    }
}

/** The article viewer's route; every value travels URI-encoded as a query parameter. */
fun articleViewerRoute(
    uniqueId: String,
    feedGuid: String,
    index: Int,
    section: Int,
    subSection: Int,
    sectionName: String,
    category: String,
    navigationType: String,
    articleContent: String = "",
    fromBookmarks: Boolean = false
): String = ScreenRouteName.ARTICLEVIEWERSCREEN +
        "?uniqueId=" + Util.encodeURIComponent(uniqueId) +
        "&feedGuid=" + Util.encodeURIComponent(feedGuid) +
        "&index=" + index +
        "&section=" + section +
        "&subSection=" + subSection +
        "&sectionName=" + Util.encodeURIComponent(sectionName) +
        "&category=" + Util.encodeURIComponent(category) +
        "&navigationType=" + Util.encodeURIComponent(navigationType) +
        "&articleContent=" + Util.encodeURIComponent(articleContent) +
        "&fromBookmarks=" + fromBookmarks

/** The gallery's route: the article's image list (a JSON array of urls) and its headline. */
fun galleryRoute(imageList: String?, headline: String?): String =
    Screens.GalleryScreen.route +
            "?images=" + Util.encodeURIComponent(imageList) +
            "&headline=" + Util.encodeURIComponent(headline)
