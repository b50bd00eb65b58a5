package com.albevex.mwwm.base

import android.os.SystemClock
import android.view.View

/**
 * Sets a click listener that drops the clicks coming within [interval] ms of the last accepted one.
 */
fun View.throttleClick(interval: Long = 500, block: (View) -> Unit) {
    // Starts one interval back, so the first click is always accepted.
    var lastClick = -interval
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (now - lastClick >= interval) {
            lastClick = now
            block(it)
        }
    }
}
