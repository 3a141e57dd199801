package com.sollario.livesdk.util

import android.net.Uri
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

class Util {
    /** The app's bottom bar is lower on narrow screens. */
    fun calculateAppNavBarHeight(screenWidth: Dp): Dp = if (screenWidth < 360.dp) 64.dp else 80.dp

    /** A config colour ("#RRGGBB" or "#AARRGGBB"); transparent when it cannot be read. */
    fun stringToColor(color: String): Color =
        try {
            Color(android.graphics.Color.parseColor(color.trim()))
        } catch (e: IllegalArgumentException) {
            Color.Transparent
        }

    companion object {
        /** Decodes a navigation argument that was URI-encoded; null stays null. */
        fun safeDecodeNavParam(param: String?): String? = param?.let { Uri.decode(it) }

        /** Encodes a value for one route segment or query parameter; null gives "". */
        fun encodeURIComponent(value: String?): String = Uri.encode(value ?: "")
    }
}
