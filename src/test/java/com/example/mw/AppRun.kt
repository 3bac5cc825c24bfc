/*
 * Prints, without asserting, what the app shows. The dashboard dump waits for startMainActivity's
 * first figures or toast. Each button's pass then resets the toast, waits for the list adapter or
 * a toast, reads the activity's detailFragment, and dismisses it before the next click.
 */
package com.example.mw

import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/**
 * The start: runs the app under Robolectric against the server that -Dmw.server names, prints what the
 * dashboard shows, then taps each details button and prints its dialog. Surefire's default name patterns
 * skip it; run it as mvn test -Dtest=AppRun -Dmw.server=http://127.0.0.1:8080
 */
@RunWith(RobolectricTestRunner::class)
class AppRun {
    @Test
    fun run() {
        val activity = startMainActivity()
        println("== dashboard (server: ${System.getProperty("mw.server") ?: "as the code names it"})")
        printTextViews(activity.findViewById(R.id.main))
        ShadowToast.getTextOfLatestToast()?.let { println("toast: $it") }
        val buttons = listOf(activity.ivProductionDetails, activity.ivInvoiceDetails, activity.ivWarehouseDetails1,
            activity.ivWarehouseDetails2, activity.ivContractsDetail1, activity.ivContractsDetail2)
        for (button in buttons) {
            // Cleared for each button so that the wait below and the print at the end of the loop
            // see only this click's toast.
            ShadowToast.reset()
            button.performClick()
            val dialog = activity.detailFragment
            idleUntil { ShadowToast.getLatestToast() != null || dialog.view?.findViewById<ListView>(R.id.lvDetailsFragment)?.adapter != null }
            val root = dialog.requireView()
            println("== ${activity.resources.getResourceEntryName(button.id)} (${AppPreferences.getDetailType()}): " +
                root.findViewById<TextView>(R.id.tvDescriptionFragment).text)
            val list = root.findViewById<ListView>(R.id.lvDetailsFragment)
            // With no adapter, as after a failed request, no rows are printed.
            for (i in 0 until (list.adapter?.count ?: 0)) {
                val row = list.adapter.getView(i, null, list)
                println(listOf(R.id.tvDetailName, R.id.tvDetailValue, R.id.tvDetailPercent)
                    .joinToString(" | ") { row.findViewById<TextView>(it).text })
            }
            ShadowToast.getTextOfLatestToast()?.let { println("toast: $it") }
            dialog.dismiss()
            // A dialog dismissal is committed on the main looper, so the next click waits until
            // the dialog is really gone instead of showing it while it is still added.
            idleUntil { !dialog.isAdded }
        }
    }

    private fun printTextViews(view: View) {
        if (view is TextView) {
            // Alpha is masked off, so an opaque red 0xFFFF0000 prints as #FF0000;
            // getResourceEntryName throws for a TextView without an id.
            println("%-28s %-40s #%06X".format(view.resources.getResourceEntryName(view.id), view.text,
                view.currentTextColor and 0xFFFFFF))
        }
        if (view is ViewGroup) (0 until view.childCount).forEach { printTextViews(view.getChildAt(it)) }
    }
}
