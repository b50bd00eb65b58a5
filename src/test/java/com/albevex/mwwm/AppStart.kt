/*
 * Points SerialConfig.baseUrl at comicService, starts MainActivity and taps each tab in turn. For
 * each tab it prints the visible texts and draws the window into a bitmap. Native graphics mode is
 * what lets decorView draw real pixels into that bitmap.
 */
package com.albevex.mwwm

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.albevex.mwwm.splash.SerialConfig
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start (see README), kept out of the test run by its name: MainActivity against the comic
 * service stand-in; for each tab it prints the texts on screen and writes target/<tab>.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    /**
     * Walks the view tree depth-first. A hidden view gives nothing for itself or its children, a
     * TextView gives its text with newlines turned to spaces, and a ViewGroup gives its children's
     * texts in order.
     */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString().replace('\n', ' '))
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun start() {
        SerialConfig.baseUrl = comicService.baseUrl
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        for ((tab, name) in listOf(R.id.tab_home to "home", R.id.tab_collect to "favourites", R.id.tab_chat to "chat")) {
            activity.findViewById<View>(tab).performClick()
            // 100 rounds of idle() with a 20 ms sleep, at least 2 s in all, give the IO requests
            // time to answer before the screen is read.
            repeat(100) { idle(); Thread.sleep(20) }
            val screen = activity.window.decorView
            println("== $name: " + texts(screen).filter { it.isNotBlank() }.joinToString(" | "))
            val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
            screen.draw(Canvas(bitmap))
            File("target/$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }
}
