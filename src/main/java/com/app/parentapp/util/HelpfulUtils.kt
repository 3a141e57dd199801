package com.app.parentapp.util

import java.net.URLEncoder

object HelpfulUtils {

    /**
     * Encodes a url so that it travels as one route segment ("/" becomes "%2F"). Navigation decodes
     * the argument again before the destination reads it.
     */
    fun encodeURL(url: String): String {
        return URLEncoder.encode(url, "UTF-8")
    }
}
