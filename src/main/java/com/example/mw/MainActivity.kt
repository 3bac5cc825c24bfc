/*
 * Builds one dashboard screen that fetches a single JSON array over HTTP and spreads its figures
 * across many labels. onCreate sets up the layout and preferences, binds every view into the
 * lateinit fields, wires the detail buttons, and then queues a Volley GET request. On success the
 * same array goes to five fill methods in turn. Each method takes this-year values and header
 * values from element 0 and last-year values from element 1 under the same keys, adds export and
 * local into totals, and sends signed differences through formattedText, which colours them.
 */
package com.example.mw

import android.annotation.SuppressLint
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonArrayRequest
import java.time.LocalDate
import java.time.format.DateTimeParseException
import org.json.JSONArray

/**
 * Holds references to every label so the fill methods can write to them after the response
 * arrives. It has no other state apart from the one shared detail fragment.
 */
class MainActivity : AppCompatActivity() {
    /**
     * These lateinit fields stay unset until initiateLayoutElements runs. Reading one earlier
     * throws UninitializedPropertyAccessException, so both the click listeners and the fill
     * methods depend on the binding order in onCreate.
     */
    lateinit var tvToday: TextView
    lateinit var tvYearPast: TextView
    lateinit var tvYearRemain: TextView
    lateinit var tvLastUpdate: TextView
    lateinit var thisYearProductionExport: TextView
    lateinit var thisYearProductionLocal: TextView
    lateinit var thisYearProductionTotal: TextView
    lateinit var lastYearProductionExport: TextView
    lateinit var lastYearProductionLocal: TextView
    lateinit var lastYearProductionTotal: TextView
    lateinit var productionDifferenceExport: TextView
    lateinit var productionDifferenceLocal: TextView
    lateinit var productionDifferenceTotal: TextView
    lateinit var tvTarget: TextView
    lateinit var tvTargetDone: TextView
    lateinit var tvOverallPercent: TextView
    lateinit var tvPointPercent: TextView
    lateinit var tvAvgWorkingDays: TextView
    lateinit var thisYearInvoiceExport: TextView
    lateinit var thisYearInvoiceLocal: TextView
    lateinit var thisYearInvoiceTotal: TextView
    lateinit var lastYearInvoiceExport: TextView
    lateinit var lastYearInvoiceLocal: TextView
    lateinit var lastYearInvoiceTotal: TextView
    lateinit var invoiceDifferenceExport: TextView
    lateinit var invoiceDifferenceLocal: TextView
    lateinit var invoiceDifferenceTotal: TextView
    lateinit var irr: TextView
    lateinit var eur: TextView
    lateinit var usd: TextView
    lateinit var consignmentCampaign: TextView
    lateinit var consignmentTotal: TextView
    lateinit var thisYearDeliveryExport: TextView
    lateinit var thisYearDeliveryLocal: TextView
    lateinit var thisYearDeliveryTotal: TextView
    lateinit var lastYearDeliveryExport: TextView
    lateinit var lastYearDeliveryLocal: TextView
    lateinit var lastYearDeliveryTotal: TextView
    lateinit var deliveryDifferenceExport: TextView
    lateinit var deliveryDifferenceLocal: TextView
    lateinit var deliveryDifferenceTotal: TextView
    lateinit var tvInventory: TextView
    lateinit var tvInventoryInvoiced: TextView
    lateinit var tvInventoryNotInvoiced: TextView
    lateinit var tvTarhDelivery: TextView
    lateinit var thisYearContractExport: TextView
    lateinit var thisYearContractLocal: TextView
    lateinit var thisYearContractTotal: TextView
    lateinit var lastYearContractExport: TextView
    lateinit var lastYearContractLocal: TextView
    lateinit var lastYearContractTotal: TextView
    lateinit var contractDifferenceExport: TextView
    lateinit var contractDifferenceLocal: TextView
    lateinit var contractDifferenceTotal: TextView
    lateinit var ivProductionDetails: ImageView
    lateinit var ivInvoiceDetails: ImageView
    lateinit var ivWarehouseDetails1: ImageView
    lateinit var ivWarehouseDetails2: ImageView
    lateinit var ivContractsDetail1: ImageView
    lateinit var ivContractsDetail2: ImageView
    /**
     * A single instance is created once and shared by all six detail buttons. Each listener stores
     * a type code in AppPreferences just before calling show.
     */
    lateinit var detailFragment: DetailFragment
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_main)
        // enableEdgeToEdge lets content draw behind the system bars, so the root view is padded by
        // the bar insets. Returning the insets unchanged lets child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // The padding is applied again each time the insets change, for example on rotation,
            // so it always matches the current bars.
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }
        //Initialize application preferences
        AppPreferences.init(this)
        //Initialize Layout elements
        initiateLayoutElements()
        //Set onClick listeners
        registerOnClickListeners()
        //Make Volley get request to server
        val url = "${System.getProperty("mw.server") ?: "https://dashboard.example"}/v1/amar/get_data.php"
        // The host comes from the JVM system property mw.server when it is set, and from the
        // built-in default otherwise. The request body is null because this is a GET. Volley
        // parses the reply as a JSONArray and delivers both callbacks on the main thread, so the
        // fill methods can touch views directly.
        val jsonArrayRequest = JsonArrayRequest(
            Request.Method.GET, url, null,
            Response.Listener { dataArray ->
                fillHeader(dataArray)
                // The five fill methods are independent and only read the array. Each reads
                // element 0 or 1 with getJSONObject, which throws JSONException when that index is
                // absent. Any method that runs before the failing read will already have updated
                // its labels.
                fillProductData(dataArray)
                fillDeliveryData(dataArray)
                fillInvoiceData(dataArray)
                fillContractData(dataArray)
            },
            Response.ErrorListener {
                // Any Volley failure ends here: no connection, a timeout, an error status, or a
                // body that is not a JSON array. The labels then keep whatever text the layout
                // gave them.
                Toast.makeText(this, "خطا در ایجاد ارتباط با سرور", Toast.LENGTH_SHORT).show()
            }
        )
        // Access the RequestQueue through the singleton class.
        VolleyRQ.getInstance(this).addToRequestQueue(jsonArrayRequest)
    }

    /**
     * Must run after initiateLayoutElements because it uses the bound image views and
     * detailFragment. Each listener writes a short code and then shows the shared fragment under
     * its own tag.
     */
    private fun registerOnClickListeners() {
        ivProductionDetails.setOnClickListener {
            AppPreferences.setDetailType("prd")
            detailFragment.show(supportFragmentManager, "Production")
        }
        ivInvoiceDetails.setOnClickListener {
            AppPreferences.setDetailType("inv")
            detailFragment.show(supportFragmentManager, "Invoice")
        }
        ivWarehouseDetails1.setOnClickListener {
            AppPreferences.setDetailType("wh1")
            detailFragment.show(supportFragmentManager, "Warehouse1")
        }
        ivWarehouseDetails2.setOnClickListener {
            AppPreferences.setDetailType("wh2")
            detailFragment.show(supportFragmentManager, "Warehouse2")
        }
        ivContractsDetail1.setOnClickListener {
            AppPreferences.setDetailType("oo1")
            detailFragment.show(supportFragmentManager, "Contracts1")
        }
        ivContractsDetail2.setOnClickListener {
            AppPreferences.setDetailType("oo2")
            detailFragment.show(supportFragmentManager, "Contracts2")
        }
    }

    /**
     * Every id lookup is cast to a concrete view type. A view of another type throws
     * ClassCastException, and a missing id returns null, which makes the non-null cast fail at
     * once rather than later inside a fill method.
     */
    private fun initiateLayoutElements() {
        // Created here, before the listeners are registered, so every click shows this same
        // instance.
        detailFragment = DetailFragment()
        tvToday = findViewById(R.id.tvToday) as TextView
        tvYearPast = findViewById(R.id.tvYearPast) as TextView
        tvYearRemain = findViewById(R.id.tvYearRemain) as TextView
        tvLastUpdate = findViewById(R.id.tvLastUpdate) as TextView
        //production
        thisYearProductionExport = findViewById(R.id.productionThisYearExport) as TextView
        thisYearProductionLocal = findViewById(R.id.productionThisYearLocal) as TextView
        thisYearProductionTotal = findViewById(R.id.productionThisYearTotal) as TextView
        lastYearProductionExport = findViewById(R.id.productionLastYearExport) as TextView
        lastYearProductionLocal = findViewById(R.id.productionLastYearLocal) as TextView
        lastYearProductionTotal = findViewById(R.id.productionLastYearTotal) as TextView
        productionDifferenceExport = findViewById(R.id.productionDifferenceExport) as TextView
        productionDifferenceLocal = findViewById(R.id.productionDifferenceLocal) as TextView
        productionDifferenceTotal = findViewById(R.id.productionDifferenceTotal) as TextView
        tvTarget = findViewById(R.id.target) as TextView
        tvTargetDone = findViewById(R.id.targetDone) as TextView
        tvOverallPercent = findViewById(R.id.overallPercent) as TextView
        tvPointPercent = findViewById(R.id.pointPercent) as TextView
        tvAvgWorkingDays = findViewById(R.id.avgWorkingDays) as TextView
        //Invoice
        thisYearInvoiceExport = findViewById(R.id.invoiceThisYearExport) as TextView
        thisYearInvoiceLocal = findViewById(R.id.invoiceThisYearLocal) as TextView
        thisYearInvoiceTotal = findViewById(R.id.invoiceThisYearTotal) as TextView
        lastYearInvoiceExport = findViewById(R.id.invoiceLastYearExport) as TextView
        lastYearInvoiceLocal = findViewById(R.id.invoiceLastYearLocal) as TextView
        lastYearInvoiceTotal = findViewById(R.id.invoiceLastYearTotal) as TextView
        invoiceDifferenceExport = findViewById(R.id.invoiceDifferenceExport) as TextView
        invoiceDifferenceLocal = findViewById(R.id.invoiceDifferenceLocal) as TextView
        invoiceDifferenceTotal = findViewById(R.id.invoiceDifferenceTotal) as TextView
        irr = findViewById(R.id.tvIRR) as TextView
        usd = findViewById(R.id.tvUSD) as TextView
        eur = findViewById(R.id.tvEUR) as TextView
        //consignments
        consignmentTotal = findViewById(R.id.consignmentTotal) as TextView
        consignmentCampaign = findViewById(R.id.consignmentCampaign) as TextView
        //Deliveries
        thisYearDeliveryExport = findViewById(R.id.deliveryThisYearExport) as TextView
        thisYearDeliveryLocal = findViewById(R.id.deliveryThisYearLocal) as TextView
        thisYearDeliveryTotal = findViewById(R.id.deliveryThisYearTotal) as TextView
        lastYearDeliveryExport = findViewById(R.id.deliveryLastYearExport) as TextView
        lastYearDeliveryLocal = findViewById(R.id.deliveryLastYearLocal) as TextView
        lastYearDeliveryTotal = findViewById(R.id.deliveryLastYearTotal) as TextView
        deliveryDifferenceExport = findViewById(R.id.deliveryDifferenceExport) as TextView
        deliveryDifferenceLocal = findViewById(R.id.deliveryDifferenceLocal) as TextView
        deliveryDifferenceTotal = findViewById(R.id.deliveryDifferenceTotal) as TextView
        //Inventories
        tvInventory = findViewById(R.id.inventory) as TextView
        tvInventoryInvoiced = findViewById(R.id.inventoryInvoiced) as TextView
        tvInventoryNotInvoiced = findViewById(R.id.inventoryNotInvoiced) as TextView
        tvTarhDelivery = findViewById(R.id.tvTarhDelivery) as TextView
        //Contracts
        thisYearContractExport = findViewById(R.id.contractThisYearExport) as TextView
        thisYearContractLocal = findViewById(R.id.contractThisYearLocal) as TextView
        thisYearContractTotal = findViewById(R.id.contractThisYearTotal) as TextView
        lastYearContractExport = findViewById(R.id.contractLastYearExport) as TextView
        lastYearContractLocal = findViewById(R.id.contractLastYearLocal) as TextView
        lastYearContractTotal = findViewById(R.id.contractLastYearTotal) as TextView
        contractDifferenceExport = findViewById(R.id.contractDifferenceExport) as TextView
        contractDifferenceLocal = findViewById(R.id.contractDifferenceLocal) as TextView
        contractDifferenceTotal = findViewById(R.id.contractDifferenceTotal) as TextView
        //Details
        ivProductionDetails = findViewById(R.id.ivProductionDetails) as ImageView
        ivInvoiceDetails = findViewById(R.id.ivInvoiceDetails) as ImageView
        ivWarehouseDetails1 = findViewById(R.id.ivWareHouseDetails1) as ImageView
        ivWarehouseDetails2 = findViewById(R.id.ivWareHouseDetails2) as ImageView
        ivContractsDetail1 = findViewById(R.id.ivContractsDetails1) as ImageView
        ivContractsDetail2 = findViewById(R.id.ivContractsDetails2) as ImageView
    }

    /**
     * optString returns an empty string for a missing key, so absent day counts appear as blanks
     * inside the label text rather than as an error.
     */
    private fun fillHeader(dataArray: JSONArray) {
        val pastDays = dataArray.getJSONObject(0).optString("past_days")
        val remainDays = dataArray.getJSONObject(0).optString("remain_days")
        val pastWD = dataArray.getJSONObject(0).optString("past_wd")
        val remainWD = dataArray.getJSONObject(0).optString("remain_wd")
        val lu = dataArray.getJSONObject(0).optString("Last_update")
        // The first 10 characters of Last_update, when an ISO date (yyyy-MM-dd), are shown as a
        // Persian date, else as they are. The last 8 characters are shown as the time.
        val dateText = try { Utilities.persianDate(LocalDate.parse(lu.take(10))) } catch (e: DateTimeParseException) { lu.take(10) }
        // takeLast and take return the whole string when it is shorter than the count asked for.
        // With an empty Last_update, parsing fails, dateText becomes empty, timeText is empty, and
        // the label shows only the prefix.
        val timeText = lu.takeLast(8)
        // The weekday and today's date come from the device clock, not from the server data.
        val day = Utilities.pDayOfWeek(LocalDate.now())
        val today = "امروز: $day ${Utilities.persianDate(LocalDate.now())}"
        val yearPast = "گذشت سال: $pastDays  ($pastWD روز کاری)"
        val yearRemain = "مانده سال: $remainDays ($remainWD روز کاری)"
        tvToday.setText(today)
        tvYearPast.setText(yearPast)
        tvYearRemain.setText(yearRemain)
        tvLastUpdate.setText("Last Update: $dateText $timeText")
    }

    /**
     * optInt returns 0 for missing or unconvertible keys, so absent figures count as zero in the
     * totals, percentages and differences.
     */
    private fun fillProductData(dataArray: JSONArray) {
        val thisYearExport: Int = dataArray.getJSONObject(0).optInt("prod_exp")
        val thisYearLocal: Int = dataArray.getJSONObject(0).optInt("prod_loc")
        val lastYearExport: Int = dataArray.getJSONObject(1).optInt("prod_exp")
        val lastYearLocal: Int = dataArray.getJSONObject(1).optInt("prod_loc")
        //others
        val target: Int = dataArray.getJSONObject(0).optInt("target")
        val remainDays: Int = dataArray.getJSONObject(0).optInt("remain_days")
        val pastDays: Int = dataArray.getJSONObject(0).optInt("past_days")
        val pastWD: Int = dataArray.getJSONObject(0).optInt("past_wd")
        // Each total is export plus local. The same sums are used for the difference against last
        // year and for the target figures below.
        val thisYearTotal = thisYearExport + thisYearLocal
        val lastYearTotal = lastYearExport + lastYearLocal
        //calculate
        val percent: Float = thisYearTotal.toFloat()/target.toFloat()
        // This compares production with the share of the target due by now, using pastDays over
        // the whole year. For example, with target 1000, pastDays 100 and remainDays 265, the due
        // share is about 273.97. A total of 300 then gives about 1.095, shown as "109.5%". With
        // zero denominators, Float division gives Infinity or NaN instead of throwing.
        val percentPoint = thisYearTotal.toFloat()/(target.toFloat()*(pastDays.toFloat()/(pastDays+remainDays).toFloat()))
        // This is output per elapsed working day. For example, a total of 300 over 60 working days
        // gives 5.0.
        val avgWD = thisYearTotal.toFloat()/pastWD.toFloat()
        //put on labels
        thisYearProductionExport.setText(thisYearExport.toString())
        thisYearProductionLocal.setText(thisYearLocal.toString())
        thisYearProductionTotal.setText((thisYearTotal).toString())
        lastYearProductionExport.setText(lastYearExport.toString())
        lastYearProductionLocal.setText(lastYearLocal.toString())
        lastYearProductionTotal.setText((lastYearTotal).toString())
        formattedText(productionDifferenceExport, thisYearExport - lastYearExport)
        formattedText(productionDifferenceLocal, thisYearLocal - lastYearLocal)
        formattedText(productionDifferenceTotal, thisYearTotal - lastYearTotal)
        // The comma flag groups digits using the default locale, so 12500 appears as "12,500" in
        // an English locale.
        tvTarget.setText("%,d".format(target))
        // A negative value means the total is still below the target. formattedText shows it in
        // red and in parentheses.
        formattedText(tvTargetDone, thisYearTotal-target)
        // The ratio is scaled to a percentage with one decimal place. The doubled percent sign
        // prints a literal percent sign, so 0.4567 becomes "45.7%".
        tvOverallPercent.setText("%.1f%%".format(percent * 100))
        tvPointPercent.setText("%.1f%%".format(percentPoint * 100))
        tvAvgWorkingDays.setText("%.1f".format(avgWD))
    }

    /**
     * Lint warns about implicit-locale formatting, and that warning is suppressed here. The
     * formats in this method still use the device's default locale for grouping and decimal marks.
     */
    @SuppressLint("DefaultLocale")
    private fun fillInvoiceData(dataArray: JSONArray) {
        // Uses the same this-year and last-year layout as production, under the inv_ keys, without
        // target calculations.
        val thisYearExport: Int = dataArray.getJSONObject(0).optInt("inv_exp")
        val thisYearLocal: Int = dataArray.getJSONObject(0).optInt("inv_loc")
        val lastYearExport: Int = dataArray.getJSONObject(1).optInt("inv_exp")
        val lastYearLocal: Int = dataArray.getJSONObject(1).optInt("inv_loc")
        //exchange rates
        val irrText = dataArray.getJSONObject(0).optString("amount_IRR")
        // optInt reads these rates as integers, so a fractional value is truncated and a missing
        // one becomes 0. Both are then shown with digit grouping.
        val usdRate = dataArray.getJSONObject(0).optInt("amount_USD")
        val eurRate = dataArray.getJSONObject(0).optInt("amount_EUR")
        //Put on labels
        thisYearInvoiceExport.setText(thisYearExport.toString())
        thisYearInvoiceLocal.setText(thisYearLocal.toString())
        thisYearInvoiceTotal.setText((thisYearExport + thisYearLocal).toString())
        lastYearInvoiceExport.setText(lastYearExport.toString())
        lastYearInvoiceLocal.setText(lastYearLocal.toString())
        lastYearInvoiceTotal.setText((lastYearExport + lastYearLocal).toString())
        formattedText(invoiceDifferenceExport, thisYearExport - lastYearExport)
        formattedText(invoiceDifferenceLocal, thisYearLocal - lastYearLocal)
        formattedText(invoiceDifferenceTotal, (thisYearExport + thisYearLocal) - (lastYearExport + lastYearLocal))

        // amount_IRR is read as text; when it is missing or not a number it shows as 0, like the
        // other two rates. It is shown with one decimal place, e.g. 1234.56 becomes "1,234.6".
        irr.setText("%,.1f".format(irrText.toFloatOrNull() ?: 0f))
        eur.setText("%,d".format(eurRate))
        usd.setText("%,d".format(usdRate))
        // The consignment values are shown exactly as the server sends them, with no number
        // formatting. A missing key leaves the label empty.
        consignmentTotal.setText(dataArray.getJSONObject(0).optString("notInv"))
        consignmentCampaign.setText(dataArray.getJSONObject(0).optString("notInvTarh"))
    }

    /**
     * Follows the same element 0 and element 1 pattern with the cnt_ keys. It writes only contract
     * labels.
     */
    private fun fillContractData(dataArray: JSONArray) {
        val thisYearExport: Int = dataArray.getJSONObject(0).optInt("cnt_exp")
        val thisYearLocal: Int = dataArray.getJSONObject(0).optInt("cnt_loc")
        val lastYearExport: Int = dataArray.getJSONObject(1).optInt("cnt_exp")
        val lastYearLocal: Int = dataArray.getJSONObject(1).optInt("cnt_loc")

        thisYearContractExport.setText(thisYearExport.toString())
        thisYearContractLocal.setText(thisYearLocal.toString())
        thisYearContractTotal.setText((thisYearExport + thisYearLocal).toString())
        lastYearContractExport.setText(lastYearExport.toString())
        lastYearContractLocal.setText(lastYearLocal.toString())
        lastYearContractTotal.setText((lastYearExport + lastYearLocal).toString())
        formattedText(contractDifferenceExport, thisYearExport - lastYearExport)
        formattedText(contractDifferenceLocal, thisYearLocal - lastYearLocal)
        formattedText(contractDifferenceTotal, (thisYearExport + thisYearLocal) - (lastYearExport + lastYearLocal))
    }


    /**
     * Combines delivery comparisons with the inventory figures, all read from element 0 except the
     * last-year delivery keys.
     */
    private fun fillDeliveryData(dataArray: JSONArray) {
        val thisYearExport: Int = dataArray.getJSONObject(0).optInt("delv_exp")
        val thisYearLocal: Int = dataArray.getJSONObject(0).optInt("delv_loc")
        val lastYearExport: Int = dataArray.getJSONObject(1).optInt("delv_exp")
        val lastYearLocal: Int = dataArray.getJSONObject(1).optInt("delv_loc")
        val inventory: Int = dataArray.getJSONObject(0).optInt("Parking")
        val inventoryNotInvoiced: Int = dataArray.getJSONObject(0).optInt("parking_free")
        thisYearDeliveryExport.setText(thisYearExport.toString())
        thisYearDeliveryLocal.setText(thisYearLocal.toString())
        thisYearDeliveryTotal.setText((thisYearExport + thisYearLocal).toString())
        lastYearDeliveryExport.setText(lastYearExport.toString())
        lastYearDeliveryLocal.setText(lastYearLocal.toString())
        lastYearDeliveryTotal.setText((lastYearExport + lastYearLocal).toString())
        formattedText(deliveryDifferenceExport, thisYearExport - lastYearExport)
        formattedText(deliveryDifferenceLocal, thisYearLocal - lastYearLocal)
        formattedText(
            deliveryDifferenceTotal,
            (thisYearExport + thisYearLocal) - (lastYearExport + lastYearLocal)
        )
        tvInventory.setText(inventory.toString())
        tvInventoryNotInvoiced.setText(inventoryNotInvoiced.toString())
        // The invoiced inventory is not sent. It is derived as Parking minus parking_free, so 500
        // and 120 give 380. If parking_free is larger, the result is negative and is shown without
        // colouring.
        tvInventoryInvoiced.setText((inventory - inventoryNotInvoiced).toString())
        // tarh_delivery is shown as raw text, unlike the other counts, which are parsed as
        // integers.
        tvTarhDelivery.text = dataArray.getJSONObject(0).optString("tarh_delivery")
    }

    /**
     * Shows a signed value with digit grouping and colours it from the app's colour resources.
     * Negative numbers use the "(" flag, so -1234 appears as "(1,234)" in red with no minus sign.
     * Zero and positive values appear as "1,234" or "0" in blue.
     */
    private fun formattedText(textView: TextView, data: Int) {
        if (data < 0) {
            textView.setText("%(,d".format(data))
            textView.setTextColor(getColor(R.color.red))
        } else {
            textView.setText("%,d".format(data))
            textView.setTextColor(getColor(R.color.blue))
        }
    }
}
