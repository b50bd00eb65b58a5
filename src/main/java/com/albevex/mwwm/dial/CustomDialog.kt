package com.albevex.mwwm.dial

import android.app.Dialog
import android.content.Context

/**
 * A dialog with the given theme that shows the given layout.
 */
class CustomDialog(context: Context, themeResId: Int, layoutId: Int) : Dialog(context, themeResId) {
    init {
        setContentView(layoutId)
    }
}
