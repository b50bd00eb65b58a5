package com.albevex.mwwm

import android.content.Intent
import android.os.Looper
import comicservice.ComicService
import org.robolectric.Shadows.shadowOf
import org.robolectric.RuntimeEnvironment
import java.time.Duration

/** The comic service stand-in, started once for every test of the run. */
val comicService: ComicService by lazy { ComicService().start() }

/** Runs what is due on the main looper, including the next frame's layout. */
fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))

/** Idles until [done] holds, giving the app's requests on IO time to finish. */
fun waitFor(done: () -> Boolean) {
    repeat(250) {
        idle()
        if (done()) return
        Thread.sleep(20)
    }
    throw AssertionError("timed out")
}

/** The activity that the app started last, or null. */
fun startedIntent(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
