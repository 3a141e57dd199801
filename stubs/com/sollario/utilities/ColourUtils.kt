// Stand-in for the colour utilities of the maker's utilities library (com.sollario.utilities), which
// can't be had. Own code, written from its caller (BottomNavBar).
package com.sollario.utilities

import android.graphics.Color

object ColourUtils {

    /**
     * The colour int (opaque ARGB) of a config colour: "rgb(r, g, b)" or "r,g,b" with 0-255
     * components, or a "#RRGGBB" / "#AARRGGBB" hex string.
     */
    @JvmStatic
    fun convertRgbToColour(rgb: String): Int {
        if (rgb.trim().startsWith("#")) return Color.parseColor(rgb.trim())
        val (red, green, blue) = Regex("\\d+").findAll(rgb).map { it.value.toInt() }.toList()
        return Color.rgb(red, green, blue)
    }
}
