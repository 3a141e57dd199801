package com.sollario.livesdk.screens.livescreen

// Negates the given value.
internal object NegateIndexAlt : (Int) -> Int {
    /**
     * Same mapping as NegateIndex: -4 becomes 4, and 0 stays 0.
     */
    override fun invoke(p1: Int): Int = -p1
}
