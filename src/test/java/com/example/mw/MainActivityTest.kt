/*
 * Robolectric tests of MainActivity over real HTTP, each pointing the mw.server property at a
 * loopback port before starting the activity. launch either serves stubs/data.properties through
 * DashboardServer or leaves the port closed. launchAnswering serves fixed JSON per request with
 * one answer delayed. stop shuts the server and clears the property after every test.
 */
package com.example.mw

import android.os.Looper
import android.widget.ListView
import android.widget.TextView
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.nio.file.Path
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The dashboard and its details dialogs, against the stand-in server and its shipped data. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private var server: HttpServer? = null
    /**
     * The exact toast text expected whenever a dashboard or details request fails.
     */
    private val toast = "خطا در ایجاد ارتباط با سرور"

    private fun launch(serverUp: Boolean): MainActivity {
        val port = if (serverUp) {
            DashboardServer.start(0, Path.of("stubs/data.properties")).also { server = it }.address.port
        } else {
            // Binds a free port and closes it at once, so the app's requests meet a port with
            // nothing listening and fail.
            ServerSocket(0).use { it.localPort }
        }
        // Set before the activity is built, since its first request goes out during setup.
        System.setProperty("mw.server", "http://127.0.0.1:$port")
        return startMainActivity()
    }

    /**
     * Starts the app against a server that answers each request (path end and query) with its JSON in [answers],
     * the [slow] one after half a second.
     */
    private fun launchAnswering(answers: Map<String, String>, slow: String): MainActivity {
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
            createContext("/v1/amar/") { exchange ->
                val request = exchange.requestURI.toString().substringAfterLast('/')
                // With no executor set, HttpServer runs handlers on its one dispatcher thread, so
                // this delay also holds back any request queued behind it.
                if (request == slow) Thread.sleep(500)
                val body = answers.getValue(request).toByteArray()
                exchange.sendResponseHeaders(200, body.size.toLong())
                exchange.responseBody.use { it.write(body) }
            }
            start()
        }
        System.setProperty("mw.server", "http://127.0.0.1:${server!!.address.port}")
        return startMainActivity()
    }

    @After
    fun stop() {
        server?.stop(0)
        System.clearProperty("mw.server")
    }

    @Test
    fun dashboardShowsTheYearsFigures() {
        val activity = launch(serverUp = true)
        assertEquals("Last Update: 1405/09/24 17:45:10", activity.tvLastUpdate.text.toString())
        assertEquals("129980", activity.thisYearProductionTotal.text.toString())
        // A negative difference is expected in parentheses and red, a positive one plain and blue,
        // both with thousands separators, while totals such as 129980 have none.
        assertEquals("(2,650)", activity.productionDifferenceExport.text.toString())
        assertEquals(activity.getColor(R.color.red), activity.productionDifferenceExport.currentTextColor)
        assertEquals("8,620", activity.productionDifferenceLocal.text.toString())
        assertEquals(activity.getColor(R.color.blue), activity.productionDifferenceLocal.currentTextColor)
        assertEquals("72.2%", activity.tvOverallPercent.text.toString())
        assertEquals("97.6%", activity.tvPointPercent.text.toString())
        assertEquals("3,050", activity.invoiceDifferenceTotal.text.toString())
        assertEquals("1,285,460.5", activity.irr.text.toString())
        assertEquals("4690", activity.tvInventoryInvoiced.text.toString())
        assertEquals("(2,300)", activity.deliveryDifferenceExport.text.toString())
        assertEquals("142500", activity.thisYearContractTotal.text.toString())
    }

    @Test
    fun dashboardErrorShowsTheToastAndKeepsTheLayoutText() {
        val activity = launch(serverUp = false)
        assertEquals(toast, ShadowToast.getTextOfLatestToast())
        // The layout's placeholder stays; startMainActivity relied on this same "-" to tell that
        // no figures came.
        assertEquals("-", activity.tvLastUpdate.text.toString())
        assertEquals("-", activity.thisYearProductionTotal.text.toString())
    }

    @Test
    fun oddFieldsAndLateAnswersKeepTheDashboardAndTheDialogWorking() {
        // The fields are irregular: an empty amount_IRR, a numeric cnt_exp and an empty second
        // object. The asserts expect the date unchanged, 0.0 for the amount and cnt_exp as the
        // contract total. An inv row lacking percent and unit is expected to end in the error
        // toast.
        val activity = launchAnswering(mapOf(
            "get_data.php" to """[{"Last_update":"15/12/2026 17:45:10","amount_IRR":"","cnt_exp":5},{}]""",
            "get_details.php?type=wh1" to "[]",
            "get_details.php?type=prd" to """[{"name":"a","value":3,"percent":100.0,"unit":"t"}]""",
            "get_details.php?type=inv" to """[{"name":"a","value":3}]"""), slow = "get_details.php?type=wh1")
        assertEquals("Last Update: 15/12/2026 17:45:10", activity.tvLastUpdate.text.toString())
        assertEquals("0.0", activity.irr.text.toString())
        assertEquals("5", activity.thisYearContractTotal.text.toString())
        val dialog = activity.detailFragment
        // Closed before its answer arrives.
        activity.ivWarehouseDetails1.performClick()
        // One idle lets the click's posted work run before the dismiss.
        shadowOf(Looper.getMainLooper()).idle()
        dialog.dismiss()
        val end = System.currentTimeMillis() + 1000
        // Waits past the 500 ms delay so that the late wh1 answer lands while the dialog is
        // closed; the production click that follows must still fill the list.
        idleUntil { System.currentTimeMillis() > end }
        activity.ivProductionDetails.performClick()
        idleUntil { dialog.view?.findViewById<ListView>(R.id.lvDetailsFragment)?.adapter != null }
        assertEquals(1, dialog.requireView().findViewById<ListView>(R.id.lvDetailsFragment).adapter.count)
        dialog.dismiss()
        idleUntil { !dialog.isAdded }
        // Drops any earlier toast so that only the invoice request's toast can end the wait below.
        ShadowToast.reset()
        activity.ivInvoiceDetails.performClick()
        idleUntil { ShadowToast.getLatestToast() != null }
        assertEquals(toast, ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun detailsButtonShowsItsTypesCaptionAndRows() {
        val activity = launch(serverUp = true)
        activity.ivWarehouseDetails2.performClick()
        // Checked before any answer is awaited, so the click itself must set the type.
        assertEquals("wh2", AppPreferences.getDetailType())
        idleUntil { activity.detailFragment.view?.findViewById<ListView>(R.id.lvDetailsFragment)?.adapter != null }
        val dialog = activity.detailFragment.requireView()
        assertEquals(activity.getString(R.string.caption_for_warehouse2),
            dialog.findViewById<TextView>(R.id.tvDescriptionFragment).text)
        val list = dialog.findViewById<ListView>(R.id.lvDetailsFragment)
        assertEquals(2, list.adapter.count)
        val row = list.adapter.getView(0, null, list)
        assertEquals("آماده فاکتور", row.findViewById<TextView>(R.id.tvDetailName).text)
        assertEquals("4690", row.findViewById<TextView>(R.id.tvDetailValue).text)
        assertEquals("73.1%", row.findViewById<TextView>(R.id.tvDetailPercent).text)
    }

    @Test
    fun detailsErrorShowsTheToast() {
        val activity = launch(serverUp = false)
        // launch already showed the toast for the failed dashboard request; without this reset the
        // wait below would end at once.
        ShadowToast.reset()
        activity.ivProductionDetails.performClick()
        idleUntil { ShadowToast.getLatestToast() != null }
        assertEquals(toast, ShadowToast.getTextOfLatestToast())
    }
}
