// Stand-in for the status bar library's darkMode, which no registry here serves.
package com.drake.statusbar

import android.app.Activity
import android.view.View

/** true asks for dark status bar icons (a light status bar); false clears that flag. */
fun Activity.darkMode(darkMode: Boolean = true) {
    val decorView = window.decorView
    val flag = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    decorView.systemUiVisibility =
        if (darkMode) decorView.systemUiVisibility or flag else decorView.systemUiVisibility and flag.inv()
}
