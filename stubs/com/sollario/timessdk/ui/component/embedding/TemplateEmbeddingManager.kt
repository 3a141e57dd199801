// Stand-in for the template embedding manager of the maker's times SDK (com.sollario.timessdk),
// which can't be had. Own code, written from its caller (LiveAppReaderManager): it puts a reader
// page's content into the app's HTML page template.
package com.sollario.timessdk.ui.component.embedding

import android.text.TextUtils
import com.sollario.reader_sdk.IReaderManager
import com.sollario.reader_sdk.component.embedding.IEmbeddingManager

/** Embeds a popup's title and body in the app's article template: readable width, scaled images. */
class TemplateEmbeddingManager(private val readerManager: IReaderManager?) : IEmbeddingManager {

    override fun embed(title: String?, bodyHtml: String?): String =
        TEMPLATE.replace("%TITLE%", if (title != null) TextUtils.htmlEncode(title) else "")
            .replace("%BODY%", bodyHtml ?: "")

    companion object {
        private const val TEMPLATE = "<!DOCTYPE html><html><head>" +
            "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">" +
            "<style>body{font-family:sans-serif;margin:16px;line-height:1.5;color:#111}" +
            "h1{font-size:1.5em;margin:0 0 12px}img{max-width:100%;height:auto}</style>" +
            "</head><body><h1>%TITLE%</h1>%BODY%</body></html>"
    }
}
