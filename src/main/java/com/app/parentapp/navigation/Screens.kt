package com.app.parentapp.navigation

/** The parent app's own destinations in AppNavHost; the SDK's are in com.sollario.livesdk.navigation.Screens. */
sealed class Screens(val route: String) {
    object EditionsTab : Screens("editions")
    object PlayTab : Screens("play")
    object MyContentTab : Screens("mycontent")
    object SettingsTab : Screens("settings")
    object OnBoardScreen : Screens("onboarding")
    object DataUsageScreen : Screens("datausage")
    object SearchScreen : Screens("search")
    object PodcastScreen : Screens("podcast")
    object WebviewPuzzle : Screens("puzzle")
    object KioskScreen : Screens("kiosk")
}
