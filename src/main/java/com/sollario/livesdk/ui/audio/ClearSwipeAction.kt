package com.sollario.livesdk.ui.audio

/**
 * Clears the first row, the item playing, which is not swiped away but skipped: the next item
 * starts and the list is refilled from the helper's queue.
 */
internal typealias ClearSwipeAction = SkipAndReloadQueueAction
