package com.sollario.livesdk.util

/**
 * A number of seconds as a clock time: "95" gives "01:35", "3725.4" gives "1:02:05". Text that is
 * not a number comes back as it is.
 */
fun String.formatTime(): String {
    val seconds = toFloatOrNull()?.toLong() ?: return this
    val hours = seconds / 3600
    val minutes = seconds % 3600 / 60
    val rest = seconds % 60
    return if (hours > 0) "%d:%02d:%02d".format(hours, minutes, rest) else "%02d:%02d".format(minutes, rest)
}
