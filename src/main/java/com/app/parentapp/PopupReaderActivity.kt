package com.app.parentapp

import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.sollario.livesdk.tts.AudioSheetsProvider
import com.sollario.reader_sdk.activity.popups.PopupContainerActivity

/** The app's popup reader: an edition's popups in pages, as the reader SDK shows them (EditionsView opens it). */
class PopupReaderActivity : PopupContainerActivity() {
    /** The app's audio sheets stay shown (they draw nothing while disabled), down to the window's bottom for the banner. */
    override fun updateTtsLayout(parent: ViewGroup, view: View) {
        super.updateTtsLayout(parent, view)
        if (mTTSViewProvider is AudioSheetsProvider) {
            (view.layoutParams as ConstraintLayout.LayoutParams).apply { height = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT; bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID }
            view.visibility = View.VISIBLE
        }
    }
}
