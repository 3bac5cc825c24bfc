/*
 * Pins Utilities' Persian calendar conversions in both directions, its date-format check and its
 * network check against fixed cases. The date cases sit on month and year edges. georgianDate is
 * expected to give null rather than throw on malformed or out-of-range input. The network cases
 * swap the active network's capabilities through Robolectric shadows.
 */
package com.example.mw

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class UtilitiesTest {
    @Test
    fun persianDateAndWeekday() {
        // The next two cases, a day apart, show month 3 ending on its 31st.
        assertEquals("1352/01/01", Utilities.persianDate(LocalDate.of(1973, 3, 21)))
        assertEquals("1405/03/31", Utilities.persianDate(LocalDate.of(2026, 6, 21)))
        assertEquals("1405/04/01", Utilities.persianDate(LocalDate.of(2026, 6, 22)))
        assertEquals("1405/09/25", Utilities.persianDate(LocalDate.of(2026, 12, 16)))
        assertEquals("1404/12/10", Utilities.persianDate(LocalDate.of(2026, 3, 1)))
        // Month 12 ends on the 29th in 1404 but on the 30th in 1403, so the converter treats 1403
        // as a leap year.
        assertEquals("1404/12/29", Utilities.persianDate(LocalDate.of(2026, 3, 20)))
        assertEquals("1403/12/30", Utilities.persianDate(LocalDate.of(2025, 3, 20)))
        // The first date falls on a Wednesday and the second on a Friday.
        assertEquals("چهارشنبه", Utilities.pDayOfWeek(LocalDate.of(2026, 12, 16)))
        assertEquals("جمعه", Utilities.pDayOfWeek(LocalDate.of(2026, 12, 18)))
    }

    @Test
    fun georgianDateTurnsBackAndRefusesBadInput() {
        assertEquals(LocalDate.of(2026, 6, 22), Utilities.georgianDate("1405/04/01"))
        assertEquals(LocalDate.of(2026, 12, 16), Utilities.georgianDate("1405/09/25"))
        assertEquals(LocalDate.of(2026, 3, 21), Utilities.georgianDate("1405/01/01"))
        // Round trip through the 30th of month 12 in a leap year.
        assertEquals("1355/12/30", Utilities.persianDate(Utilities.georgianDate("1355/12/30")!!))
        assertNull(Utilities.georgianDate("1405-04-01"))
        // Unpadded month and day are refused; the o cases below put a letter where a zero digit
        // belongs in each field.
        assertNull(Utilities.georgianDate("1405/4/1"))
        assertNull(Utilities.georgianDate("1405/13/01"))
        assertNull(Utilities.georgianDate("1405/04/32"))
        assertNull(Utilities.georgianDate("14o5/04/01"))
        assertNull(Utilities.georgianDate("1405/o4/01"))
        assertNull(Utilities.georgianDate("1405/04/o1"))
    }

    @Test
    fun checkPersianDateFormat() {
        assertTrue(Utilities.checkPersianDateFormat("1405/09/25"))
        assertTrue(Utilities.checkPersianDateFormat("1399/12/31"))
        // Year 1505 is refused while 1399 and 1405 pass, and a trailing space fails, so the whole
        // string must match.
        assertFalse(Utilities.checkPersianDateFormat("1505/01/01"))
        assertFalse(Utilities.checkPersianDateFormat("1405/00/10"))
        assertFalse(Utilities.checkPersianDateFormat("1405/1/01"))
        assertFalse(Utilities.checkPersianDateFormat("1405/01/32"))
        assertFalse(Utilities.checkPersianDateFormat("1405/01/01 "))
    }

    @Test
    fun networkIsAvailableOnCellularWifiOrEthernetOnly() {
        val context = RuntimeEnvironment.getApplication()
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Each call replaces the active network's capabilities with a single transport, so every
        // case sees that transport alone.
        fun on(transport: Int): Boolean {
            val capabilities = ShadowNetworkCapabilities.newInstance()
            shadowOf(capabilities).addTransportType(transport)
            shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, capabilities)
            return Utilities.isNetworkAvailable(context)
        }
        assertTrue(on(NetworkCapabilities.TRANSPORT_CELLULAR))
        assertTrue(on(NetworkCapabilities.TRANSPORT_WIFI))
        assertTrue(on(NetworkCapabilities.TRANSPORT_ETHERNET))
        assertFalse(on(NetworkCapabilities.TRANSPORT_BLUETOOTH))
        on(NetworkCapabilities.TRANSPORT_WIFI)
        // Wi-Fi is still set, yet marking the default network inactive is expected to make the
        // check fail.
        shadowOf(manager).setDefaultNetworkActive(false)
        assertFalse(Utilities.isNetworkAvailable(context))
    }
}
