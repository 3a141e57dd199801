package com.sollario.livesdk.util

/**
 * Compares headlines the way readers see them: case, typographic quotes and dashes, entities for
 * spaces and runs of white space do not matter.
 */
object HeadlineNormalizer {

    fun normalize(headline: String?): String {
        if (headline == null) return ""
        return headline
            .replace("&nbsp;", " ")
            .replace("&amp;", "&")
            .replace('\u00A0', ' ')
            .replace('\u2018', '\'')
            .replace('\u2019', '\'')
            .replace('\u201C', '"')
            .replace('\u201D', '"')
            .replace('\u2013', '-')
            .replace('\u2014', '-')
            .replace(Regex("\\s+"), " ")
            .trim()
            .lowercase()
    }

    /** Two missing or blank headlines are not equal, so they never match each other. */
    fun areEqual(first: String?, second: String?): Boolean {
        val a = normalize(first)
        return a.isNotEmpty() && a == normalize(second)
    }
}
