package com.sollario.livesdk

import android.app.Application
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.sollario.livesdk.data.dao.BookmarkDao
import com.sollario.livesdk.media.SDKAudioHelperImpl
import com.sollario.livesdk.tts.AudioSheetsCreateTtsPlayer
import com.sollario.livesdk.tts.AudioSheetsProvider
import com.sollario.livesdk.tts.AudioSheetsRegisterPolicy
import com.sollario.livesdk.messaging.push.DeepLinkManager
import com.sollario.livesdk.usecases.BookmarkArticleUsecase
import com.sollario.livesdk.usecases.GetAppConfigResponseUseCase
import com.sollario.livesdk.usecases.GetArticleByIdUseCase
import com.sollario.livesdk.usecases.GetArticlesForFeedInDBUseCase
import com.sollario.livesdk.usecases.GetArticlesForFeedUseCase
import com.sollario.livesdk.usecases.GetHtmlForCurrentPageUseCase
import com.sollario.livesdk.usecases.GetReplicaArticleUseCase
import com.sollario.livesdk.usecases.GetSingleArticleUseCase
import com.sollario.livesdk.viewmodels.AudioSheetsViewModel
import com.sollario.livesdk.viewmodels.factory.ArticleViewerViewModelFactory
import com.sollario.livesdk.viewmodels.factory.LiveScreenViewModelFactory
import com.sollario.reader_sdk.component.audio.IAudioItem
import com.sollario.reader_sdk.component.text_to_speech.TTSPlayerFactory
import com.sollario.reader_sdk.component.text_to_speech.TTSViewFactory
import com.sollario.timessdk.sdk.manager.tracking.ISdkTrackingManager

/** The SDK's entry point: the host app starts it once, then its screens take their objects from the container. */
object SollaRioSdk {
    lateinit var sollaRioSdkContainer: SollaRioSdkContainer
        private set

    @JvmName("container")
    fun getSollaRioSdkContainer(): SollaRioSdkContainer = sollaRioSdkContainer

    private val _audioButtonPressedEvent = MutableLiveData<IAudioItem>()
    val audioButtonPressedEvent: LiveData<IAudioItem> = _audioButtonPressedEvent

    /** The title of the bottom bar tab the reader chose last. */
    var lastSelectedTab: String? = null
        private set

    fun start(application: Application, trackingManager: ISdkTrackingManager? = null) {
        // Once per application (a new application, as in a new process, gets its own container).
        if (!::sollaRioSdkContainer.isInitialized || sollaRioSdkContainer.context != application) {
            // The player factory comes first: the container's audio helper takes the TTS player,
            // made before any reader manager (which lends the reader its context) is started.
            TTSPlayerFactory.setCustomFactory { context -> AudioSheetsCreateTtsPlayer(context ?: application) }
            TTSPlayerFactory.setIntegrationPolicy(AudioSheetsRegisterPolicy())
            sollaRioSdkContainer = SollaRioSdkContainer(application)
            TTSViewFactory.setCustomProviderFactory { _, _ -> sollaRioSdkContainer.audioSheetsProvider }
        }
        sollaRioSdkContainer.trackingManager = trackingManager
    }

    /** An audio button was pressed for this item: the audio sheets take it from here. */
    fun audioButtonPressed(item: IAudioItem) {
        _audioButtonPressedEvent.value = item
    }

    fun setLastSelectedTab(title: String) {
        lastSelectedTab = title
    }
}

/** Holds the SDK's single instances. */
class SollaRioSdkContainer(val context: Context) {
    private val baseUrl = context.getString(R.string.content_base_url)

    var trackingManager: ISdkTrackingManager? = null
    val audioHelper = SDKAudioHelperImpl(context)
    /** The app's audio sheets, which the reader's TTS panel shows too. */
    val audioSheetsViewModel by lazy { AudioSheetsViewModel(audioHelper) }
    val audioSheetsProvider by lazy { AudioSheetsProvider(context, audioSheetsViewModel) }
    val bookmarkDao = BookmarkDao(context)
    val getAppConfigResponseUseCase = GetAppConfigResponseUseCase(baseUrl)
    val bookmarkArticleUsecase = BookmarkArticleUsecase(bookmarkDao)
    val getArticlesForFeedUseCase = GetArticlesForFeedUseCase(baseUrl)
    val getSingleArticleUseCase = GetSingleArticleUseCase()
    val getReplicaArticleUseCase = GetReplicaArticleUseCase()
    val getArticlesForFeedInDBUseCase = GetArticlesForFeedInDBUseCase(bookmarkDao)
    val getArticleByIdUseCase = GetArticleByIdUseCase(baseUrl)
    val getHtmlForCurrentPageUseCase = GetHtmlForCurrentPageUseCase(baseUrl)
    val deepLinkManager = DeepLinkManager()

    internal val liveScreenViewModelFactory = LiveScreenViewModelFactory(
        audioHelper, deepLinkManager, getAppConfigResponseUseCase, bookmarkArticleUsecase,
        getArticlesForFeedUseCase, getSingleArticleUseCase, getReplicaArticleUseCase,
        getArticlesForFeedInDBUseCase, getArticleByIdUseCase, bookmarkDao
    )
    internal val articleViewerViewModelFactory = ArticleViewerViewModelFactory(
        audioHelper, getAppConfigResponseUseCase, bookmarkArticleUsecase, getArticlesForFeedInDBUseCase,
        getHtmlForCurrentPageUseCase, getArticleByIdUseCase, bookmarkDao
    )
}
