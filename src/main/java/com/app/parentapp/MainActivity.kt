package com.app.parentapp

import android.content.Context
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.compose.rememberNavController
import brinelor.LiveAppReaderManager
import brinelor.LiveAppSecurityManager
import com.app.parentapp.logins.LoginActivityContract
import com.app.parentapp.navigation.AppNavHost
import com.app.parentapp.navigation.BottomNavBar
import com.app.parentapp.navigation.NavigationItem
import com.app.parentapp.viewmodels.SimpleBaseScreenViewModel
import com.sollario.livesdk.SollaRioSdk
import com.sollario.livesdk.enums.AudioBannerStates
import com.sollario.livesdk.ui.audio.AudioOverlay
import com.sollario.livesdk.ui.audio.AudioQueue
import com.sollario.livesdk.ui.shared.AudioSheets
import com.sollario.livesdk.ui.theme.LocalSectionFrontTheme
import com.sollario.livesdk.ui.theme.ThemeBridge
import com.sollario.livesdk.util.shared.SharedPrefsConstants
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.util.PSLanguageTranslations
import com.sollario.timessdk.sdk.manager.tracking.ISdkTrackingManager
import dagger.hilt.android.AndroidEntryPoint

/**
 * The app's start: starts the SDK, waits for the app config, then shows the bottom bar and the
 * NavHost at the preferred home tab, with the audio sheets above the bar.
 */
@AndroidEntryPoint(FragmentActivity::class)
class MainActivity : Hilt_MainActivity() {

    private val _readerPref = MutableLiveData<String>()

    /** The preferred home tab, the type of the Live or the Editions item. */
    val readerPref: LiveData<String> = _readerPref

    /** The app's sign-in, which the reader's security manager asks when access needs it. */
    private val loginLauncher = registerForActivityResult(LoginActivityContract()) { signedIn ->
        (ReaderManagerInstance.getInstance().securityManager as? LiveAppSecurityManager)?.onLoginResult(signedIn)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The reader manager comes first: the SDK's audio helper takes its TTS player, and the
        // SDK tracks through the app's tracking manager. The config is not loaded yet (see below).
        LiveAppReaderManager(application, null, loginLauncher)
        SollaRioSdk.start(application, ReaderManagerInstance.getInstance().trackingManager as? ISdkTrackingManager)
        // A launch, not a recreation: the live screen tracks its first subsection view as "Launch"
        if (savedInstanceState == null) {
            getSharedPreferences(SharedPrefsConstants.PS_PREFS_KEY.name, Context.MODE_PRIVATE).edit()
                .putBoolean(SharedPrefsConstants.APP_LAUNCH.name, true).apply()
        }
        _readerPref.value = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getString(READER_PREF_KEY, NavigationItem.Live.type)
        ThemeBridge.wrapWithAppTheme = { content -> MaterialTheme { content() } }

        ReaderManagerInstance.getInstance().classManager.savedPopupsClass = SavedPopupsActivity::class.java

        val viewModel = ViewModelProvider(this)[SimpleBaseScreenViewModel::class.java]
        // Once the config is loaded the reader manager starts again with it (its security manager
        // reads it), the SDK tracks through its tracking manager, and the reader takes its
        // translations and permissions.
        viewModel.config.observe(this) { config ->
            LiveAppReaderManager(application, config, loginLauncher)
            val trackingManager = ReaderManagerInstance.getInstance().trackingManager as? LiveAppTrackingManager
            // This activity resumed before the new tracking manager was there to see it
            trackingManager?.firebaseTrackingSystem?.updateActivity(this)
            SollaRioSdk.start(application, trackingManager)
            PSLanguageTranslations.setInstance(PSLanguageTranslations.fromMap(config.translations))
            ReaderManagerInstance.getInstance().setPermissions(config.app?.permissions.orEmpty())
        }
        setContent {
            MaterialTheme {
                val config = viewModel.config.observeAsState().value
                if (config != null) {
                    val navController = rememberNavController()
                    var audioPlayerShowing by remember { mutableStateOf(false) }
                    // The NavHost opens at the preferred home, which the bottom bar also puts first.
                    val startingScreen = remember {
                        if (readerPref.value == NavigationItem.Editions.type) NavigationItem.Editions.route
                        else NavigationItem.Live.route
                    }
                    CompositionLocalProvider(LocalSectionFrontTheme provides config.app?.theme?.sectionFrontTheme) {
                        Scaffold(
                            bottomBar = { BottomNavBar(navController = navController, viewModel = viewModel) }
                        ) { padding ->
                            Box(Modifier.fillMaxSize()) {
                                AppNavHost(
                                    startingScreen = startingScreen,
                                    fragmentManager = supportFragmentManager,
                                    appConfig = config,
                                    navController = navController,
                                    padding = padding,
                                    audioPlayerShowing = audioPlayerShowing
                                )
                                AudioSheets(
                                    showNavigation = true,
                                    contentPadding = padding,
                                    onVisibilityChanged = { audioPlayerShowing = it }
                                )
                                // The queue details and the play now / add to queue choice, over the banner
                                val audio = SollaRioSdk.sollaRioSdkContainer.audioSheetsViewModel
                                Box(Modifier.padding(padding)) {
                                    when (audio.audioBannerState.observeAsState().value) {
                                        AudioBannerStates.AudioBannerDetails -> AudioQueue(audio, audio.sdkAudioHelper)
                                        AudioBannerStates.AudioBannerOverLay -> AudioOverlay(config, audio, audio.sdkAudioHelper)
                                        else -> {}
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    companion object {
        const val PREFS_NAME = "parentapp_prefs"
        const val READER_PREF_KEY = "readerPref"
    }
}
