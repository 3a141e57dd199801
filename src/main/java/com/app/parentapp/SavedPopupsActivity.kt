package com.app.parentapp

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.activity.reader.PSReaderContainerActivity
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.component.`object`.content.PopupPage

/**
 * The saved popups of the popup reader (the class manager's saved popups class): the popups of the
 * edition the reader passes whose TTS audio is saved. Choosing one returns its page id as the result.
 */
class SavedPopupsActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val reader = ReaderManagerInstance.getInstance()
        val edition = reader.courierManager.getObjectFromIntent(intent) as? PageCollection
        val saved = edition?.pages.orEmpty().filterIsInstance<PopupPage>().filter { page ->
            page.popupContentObject?.id?.let { reader.ttsManager.isTTSAudioSaved(it) } == true
        }
        setContentView(ListView(this).apply {
            adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, saved.map { it.title })
            setOnItemClickListener { _, _, position, _ ->
                setResult(RESULT_OK, Intent().putExtra(PSReaderContainerActivity.ARG_PAGE_ID, saved[position].pageId))
                finish()
            }
        })
    }
}
