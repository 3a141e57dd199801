package com.sollario.livesdk.screens.livescreen

// Negates the given value.
internal object NegateIndex : (Int) -> Int {
    /**
     * Example: 3 becomes -3. Int.MIN_VALUE overflows and stays itself.
     */
    override fun invoke(p1: Int): Int = -p1
}
