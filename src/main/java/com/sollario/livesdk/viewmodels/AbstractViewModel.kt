package com.sollario.livesdk.viewmodels

import androidx.lifecycle.ViewModel
import com.sollario.livesdk.SollaRioSdk
import com.sollario.livesdk.appconfig.AppConfig
import com.sollario.livesdk.presentation.ScreenEvents
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/** What the SDK's screen view models share: the app config, the screen events and the tracking. */
abstract class AbstractViewModel : ViewModel() {

    var appConfig: AppConfig? = null
        protected set

    protected val _sharedFlow = MutableSharedFlow<ScreenEvents>(extraBufferCapacity = 8)
    val sharedFlow: SharedFlow<ScreenEvents> = _sharedFlow.asSharedFlow()

    /** Hands an event to the SDK's tracking manager, when the host app gave one. */
    protected fun track(eventName: String, vararg params: Pair<String, Any?>) {
        SollaRioSdk.getSollaRioSdkContainer().trackingManager?.trackEvent(eventName, hashMapOf(*params))
    }
}
