package com.sollario.livesdk.utils

import android.view.View
import com.sollario.livesdk.SollaRioSdk
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.text_to_speech.TTSData

/**
 * Keeps the reader's TTS nav bar button in step with the app's audio: highlighted while an article
 * is read aloud, plain otherwise.
 */
object NavBarHighlightUtil {

    fun updateNavBarHighlightForCurrentPlayback() {
        try {
            val audioHelper = SollaRioSdk.sollaRioSdkContainer.audioHelper
            val readingAloud = audioHelper.isAudioPlaying().value == true && audioHelper.getCurrentItem() is TTSData
            val visibility = if (readingAloud) View.VISIBLE else View.GONE
            val actionManager = ReaderManagerInstance.getInstance().getActionManager()
            for (name in listOf(Action.ActionName.TTS_DIALOG_VISIBILITY_CHANGED, Action.ActionName.TTS_TOGGLE_VISIBILITY)) {
                val action = Action(name, "NavBarHighlightUtil")
                actionManager.addDefaultParams(action)
                action.addParam(Action.ActionParam.VISIBILITY, visibility)
                actionManager.notify(action)
            }
        } catch (_: Throwable) {
            // No SDK or reader yet: there is no nav bar to update.
        }
    }
}
