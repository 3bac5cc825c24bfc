package com.example.mw

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

import java.time.LocalDate
import java.time.temporal.ChronoUnit

object  Utilities {
    //نام روز در تاریخ میلادی
    fun pDayOfWeek(m: LocalDate): String? {
        val dow: String?
        val dw =  m.dayOfWeek.value
        // ISO numbering runs from 1 (Monday) to 7 (Sunday), so the else branch never runs.
        when(dw){
            1-> dow = "دوشنبه"
            2-> dow = "سه شنبه"
            3-> dow = "چهارشنبه"
            4-> dow = "پنجشنبه"
            5-> dow = "جمعه"
            6-> dow = "شنبه"
            7-> dow = "یکشنبه"
            else-> dow = null
        }
        return dow
    }
    //تبديل میلادی به شمسی
    fun persianDate(eDate : LocalDate) : String{
        val blockDays = 1461
        val yearDays = 365
        val pYear0 = 1352
        val eStartDate = LocalDate.parse("1973-03-20")
        // Days since 1973-03-20, the day before 1352/01/01; 1973-03-21 gives 1 and "1352/01/01".
        var elapse = ChronoUnit.DAYS.between(eStartDate,eDate).toInt()
//find leap years
        val leapDays = (elapse - 1) / blockDays
        // One day is dropped per full 1461-day block before this day, then it is split into 365-day
        // years; the 366th day of a block's leap year stays in that year as 12/30.
        elapse -=  leapDays
//find number of years
        val y = minOf((elapse - 1) / yearDays, leapDays * 4 + 3)
        val year = y + pYear0
        elapse -= (y * yearDays)
        val month : String
        val day : Int

        // Thresholds are cumulative day counts of the preceding months; 40 days falls in month 02
        // as day 9.
        if (elapse > 336){
            elapse -= 336
            month = "12"
        }else if (elapse > 306){
            elapse -= 306
            month = "11"
        }else if (elapse > 276){
            elapse -= 276
            month = "10"
        }else if (elapse > 246){
            elapse -= 246
            month = "09"
        }else if (elapse > 216){
            elapse -= 216
            month = "08"
        }else if (elapse > 186){
            elapse -= 186
            month = "07"
        }else if (elapse > 155){
            elapse -= 155
            month = "06"
        }else if (elapse > 124){
            elapse -= 124
            month = "05"
        }else if (elapse > 93){
            elapse -= 93
            month = "04"
        }else if (elapse > 62){
            elapse -= 62
            month = "03"
        }else if (elapse > 31){
            elapse -= 31
            month = "02"
        }else if (elapse >= 1){
            month = "01"
        }else{
            // A date before 1352/01/01 gives an elapse of 0 or a small negative, which yields month
            // "00" with day forced to 1.
            month = "00"
            elapse = 1
        }
        day = elapse
        return "$year/$month/" + String.format("%02d", day)
    }
//*****************************************************************************
//check for a yyyy/MM/dd Persian date with a year from 1300 to 1499
    fun checkPersianDateFormat(pDate: String): Boolean {
        // matches requires the whole string to fit; day 31 passes in every month.
        val regex = Regex("1[34]\\d{2}/(0[1-9]|1[0-2])/(0[1-9]|[12][0-9]|3[01])")
        return pDate.matches(regex)
    }
    //*****************************************************************************************
//transform a Persian yyyy/MM/dd date to a Gregorian date; if the input is not correct returns null
    fun georgianDate(pDate:String) : LocalDate?{
        var eDate : LocalDate?
        if (pDate.count()== 10 && pDate.substring(4,5)=="/" && pDate.substring(7,8)=="/"){
            val pYear0 = 1352
            val pYear = pDate.take(4).toIntOrNull() ?: return null
            val pMonth = pDate.substring(5,7).toIntOrNull() ?: return null
            val pDay = pDate.takeLast(2).toIntOrNull() ?: return null
            // Month and day are only range-checked, so 1352/12/31 is accepted.
            if ((pMonth in 1..12) && (pDay in 1..31)){
                var result = pYear - pYear0
                // Whole years times 365, plus one day per four years; "1356/01/01" gives 1461 + 1
                // = 1462.
                result = result * 365 + result / 4
                when (pMonth){
                    1-> result += pDay // starts from zero
                    2-> result += 31 + pDay
                    3-> result += 62 + pDay
                    4-> result += 93 + pDay
                    5-> result += 124 + pDay
                    6-> result += 155 + pDay
                    7-> result += 186 + pDay
                    8-> result += 216 + pDay
                    9-> result += 246 + pDay
                    10-> result += 276 + pDay
                    11-> result += 306 + pDay
                    12-> result += 336 + pDay
                }
//start date is the day before 1352/01/01
                eDate = LocalDate.parse("1973-03-20")
                eDate = eDate.plusDays(result.toLong())
            } else {eDate = null}
        } else {eDate = null}
        return eDate
    }
    //*****************************************************************************************
    //Internet access
    fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        val activeNetwork = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
        // A null active network yields null capabilities and false; other transports, such as
        // Bluetooth, also return false.
        if (activeNetwork != null) {
            when {
                activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> return true
                activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> return true
                activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> return true
            }
        }
        return false
    }
}
