// Stand-in for the tooltip library's toast, which no registry here serves.
package com.drake.tooltip

import android.content.Context
import android.widget.Toast

fun Context.toast(message: CharSequence?) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}
