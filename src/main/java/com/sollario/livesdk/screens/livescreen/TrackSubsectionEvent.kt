/*
 * Sends a news tab analytics event for the selected subsection. The navigation type comes from
 * shared state, except once per launch. There, an APP_LAUNCH flag in shared preferences turns the
 * type into "Launch", and the flag is cleared so later events use the stored value.
 */
package com.sollario.livesdk.screens.livescreen

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.sollario.livesdk.appconfig.DataItem
import com.sollario.livesdk.util.shared.SharedPrefsConstants
import com.sollario.livesdk.viewmodels.LiveScreenViewModel

// Tracks the selected subsection; the first event after an app launch is reported as "Launch".
internal suspend fun trackSubsectionEvent(
    context: Context,
    viewModel: LiveScreenViewModel,
    subsections: List<DataItem>,
    navTypeForAnalytics: MutableState<String>,
    subSectionIndex: MutableIntState,
) {
    val prefs = context.getSharedPreferences(SharedPrefsConstants.PS_PREFS_KEY.name, Context.MODE_PRIVATE)
    var navType = getNavTypeForAnalytics(navTypeForAnalytics)
    // The flag is read with a default of false, so a missing key never counts as a launch.
    if(prefs?.getBoolean(SharedPrefsConstants.APP_LAUNCH.name,false) == true) {
        // apply writes asynchronously, and clearing the flag here makes "Launch" a one-time label.
        prefs.edit().putBoolean(SharedPrefsConstants.APP_LAUNCH.name,false).apply()
        // Only this local value changes, so the shared navigation type stays as it was for later
        // events.
        navType = "Launch"
    }
    subsections.let {
        viewModel.trackNewsTabEvent(
            it[if (getSubSectionIndex(subSectionIndex) < it.size) {
                getSubSectionIndex(subSectionIndex)
            } else {
                0
            }],
            navType
        )
    }
}
