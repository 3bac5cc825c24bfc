/*
 * idleUntil alternates running queued main-looper work with short sleeps until a condition holds.
 * startMainActivity uses it after activity setup to block until the first request has settled.
 */
package com.example.mw

import android.os.Looper
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Runs the main looper until [done] holds, so that Volley's answer arrives; gives up after 10 s. */
fun idleUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        // Gives the network threads time between polls.
        Thread.sleep(20)
    }
}

/** Creates MainActivity as Android does and waits until the server's figures or the error toast arrive. */
fun startMainActivity(): MainActivity {
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    idleUntil { ShadowToast.getLatestToast() != null || activity.tvLastUpdate.text != "-" }
    return activity
}
