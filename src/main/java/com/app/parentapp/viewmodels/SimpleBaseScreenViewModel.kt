package com.app.parentapp.viewmodels

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import com.sollario.livesdk.SollaRioSdk
import com.sollario.livesdk.appconfig.AppConfig
import com.sollario.livesdk.appconfig.TabsItem
import kotlinx.coroutines.launch

/** Loads the app config through the SDK and hands the bottom bar its tabs. */
class SimpleBaseScreenViewModel : ViewModel() {

    private val _config = MutableLiveData<AppConfig>()

    /** The config once it has been fetched from the content server. */
    val config: LiveData<AppConfig> = _config

    val appConfig: AppConfig?
        get() = _config.value

    /** The config's tabs, in config order. */
    val bottomBarItems: LiveData<List<TabsItem>> = _config.map { it.tabs ?: listOf() }

    init {
        viewModelScope.launch {
            try {
                SollaRioSdk.sollaRioSdkContainer.getAppConfigResponseUseCase()?.let { _config.value = it }
            } catch (e: Exception) {
                Log.e(TAG, "The app config could not be loaded", e)
            }
        }
    }

    fun trackBottomBarItemEvent(title: String) {
        SollaRioSdk.sollaRioSdkContainer.trackingManager?.trackEvent(
            BOTTOM_BAR_ITEM_EVENT,
            hashMapOf("%TAB_NAME%" to title)
        )
    }

    companion object {
        private const val TAG = "SimpleBaseScreenVM"
        const val BOTTOM_BAR_ITEM_EVENT = "bottombar.item"
    }
}
