/*
 * Builds the app's single navigation host. AppNavHost takes the start route and controller from
 * its caller, pads the host below the top bar and above the bottom bars, and registers the
 * SollaRio SDK graph before the app's own routes. Screens share the same navController, appConfig
 * and fragmentManager, so they can navigate and reach one configuration. Routes with arguments
 * read them from the back stack entry: settings parses string path segments, while kiosk reads an
 * optional boolean query argument.
 */
package com.app.parentapp.navigation

import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.fragment.app.FragmentManager
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.app.parentapp.screens.EditionsView
import com.app.parentapp.screens.KioskScreen
import com.app.parentapp.screens.OnBoardingScreen
import com.app.parentapp.screens.PlayScreen
import com.app.parentapp.screens.PodcastScreen
import com.app.parentapp.screens.SettingsTabScreen
import com.app.parentapp.screens.WebviewPuzzle
import com.sollario.livesdk.appconfig.AppConfig
import com.sollario.livesdk.navigation.SollaRioSDKNavGraph
import com.sollario.livesdk.screens.mycontent.MyContentScreen
import com.sollario.livesdk.screens.searchscreen.SearchScreen

/**
 * Hosts the app's tabs, the SollaRio SDK graph and the extra screens in one NavHost, with all
 * transitions disabled.
 */
@Composable
fun AppNavHost(
    startingScreen: String,
    fragmentManager: FragmentManager,
    appConfig: AppConfig,
    navController: NavHostController,
    padding: PaddingValues,
    audioPlayerShowing: Boolean
) {
    // Bottom padding accounts for the bottom app bar
    var bottomPadding = padding.calculateBottomPadding()
    //Double size to account for SDK player
    if (audioPlayerShowing) {
        // With a 56.dp bottom bar, the host reserves 112.dp while the player is showing and 56.dp
        // otherwise.
        bottomPadding *= 2
    }

    // Only top and bottom are padded, so content still spans the full width.
    NavHost(
        navController = navController,
        startDestination = startingScreen,
        Modifier.padding(
            //Ensures app is not missing status bar and menu pieces
            start = 0.dp,
            top = padding.calculateTopPadding(),
            end = 0.dp,
            bottom = bottomPadding
        ),
        enterTransition = { EnterTransition.None },
        exitTransition = { ExitTransition.None },
        popEnterTransition = { EnterTransition.None },
        popExitTransition = { ExitTransition.None }
    ) {
        //region SollaRio SDK
        SollaRioSDKNavGraph(
            navGraphBuilder = this,
            fragmentManager = fragmentManager,
            navController = navController,
            appConfig = appConfig,

            )
        //endregion
        //Main Tabs
        composable(Screens.EditionsTab.route) {
            // Unlike the other tabs, this screen gets no navController, so it cannot navigate
            // through this host.
            EditionsView(
                appConfig = appConfig,
                fragmentManager = fragmentManager
            )
        }
        // Passing navController lets the tab push further routes onto the same back stack.
        composable(Screens.PlayTab.route) {
            PlayScreen(navController)
        }
        composable(Screens.MyContentTab.route) {
            MyContentScreen(navController, appConfig = appConfig)
        }
        // All five segments are required path parts with no declared type, so each arrives as a
        // string. A caller must fill every one, for example settings route followed by
        // /true/false/level/id/true.
        composable(
            Screens.SettingsTab.route + "/" +
                    "{paywall}" + "/" +
                    "{myaccount}" + "/" +
                    "{contentAccessLevel}" + "/" +
                    "{uniqueId}" + "/" +
                    "{subscription}",
        ) { navBackStackEntry ->
            val paywall = navBackStackEntry.arguments?.getString("paywall").toBoolean()
            // String?.toBoolean() is true only for "true" in any letter case, so "yes" or a
            // missing value gives false.
            val myaccount = navBackStackEntry.arguments?.getString("myaccount").toBoolean()
            // Access level and id are passed on as nullable strings with no parsing.
            val contentAccessLevel =
                navBackStackEntry.arguments?.getString("contentAccessLevel")
            val uniqueId =
                navBackStackEntry.arguments?.getString("uniqueId")
            // Parsed the same way as paywall, so only "true" in any case enables it.
            val subscription = navBackStackEntry.arguments?.getString("subscription").toBoolean()
            SettingsTabScreen(
                paywall = paywall,
                myaccount = myaccount,
                contentAccessLevel = contentAccessLevel,
                uniqueId = uniqueId,
                navController = navController,
                appConfig = appConfig,
                subscription = subscription,
                fragmentManager = fragmentManager
            )
        }
        // Finishing onboarding returns to whatever entry opened it.
        composable(Screens.OnBoardScreen.route) {
            OnBoardingScreen(
                appConfig = appConfig,
                onNavigate = { navController.navigateUp() },
                fragmentManager = fragmentManager
            )
        }
        // This call takes no navController, appConfig or fragmentManager.
        composable(Screens.DataUsageScreen.route) {
            DataUsageScreen()
        }
        //Search
        composable(Screens.SearchScreen.route) {
            // The search callback's six values are ignored, and any result simply pops back one
            // entry.
            SearchScreen(navController, navBack = { _, _, _, _, _, _ -> navController.popBackStack() })
        }

        //Sample pages
        composable(Screens.PodcastScreen.route) {
            // The podcast sample gets only navController.
            PodcastScreen(navController)
        }
        composable(
            Screens.WebviewPuzzle.route
        )
        //Challenge screen
        {
            // Receives appConfig as well as navController.
            WebviewPuzzle(navController, appConfig)
        }
        // The query argument is optional, so the plain kiosk route shows no back button, while
        // appending ?showBackButton=true shows it.
        composable(
            Screens.KioskScreen.route + "?showBackButton={showBackButton}",
            arguments = listOf(
                navArgument("showBackButton") { type = NavType.BoolType; defaultValue = false }
            )
        ) { navBackStackEntry ->
            val showBackButton = navBackStackEntry.arguments?.getBoolean("showBackButton") ?: false
            // The elvis fallback keeps the button hidden if the entry has no arguments bundle.
            KioskScreen(navController = navController, showBackButton = showBackButton)
        }
    }
}
