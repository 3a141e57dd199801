package com.sollario.livesdk.managers

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.sollario.reader_sdk.IReaderManager
import com.sollario.reader_sdk.component.sharing.ISharingManager

/** Shares reader content as the app shares articles: the title and link through the system's share sheet. */
class LiveSharingManager(private val readerManager: IReaderManager?) : ISharingManager {

    override fun share(context: Context, title: String?, url: String?) {
        val send = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, title)
            putExtra(Intent.EXTRA_TEXT, listOfNotNull(title, url).joinToString("\n"))
        }
        val chooser = Intent.createChooser(send, title)
        if (context !is Activity) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(chooser)
    }
}
