/*
 * Shows a dialog whose caption and list both depend on the saved detail type. onCreateView picks
 * the caption and sends a GET for that type through the shared VolleyRQ queue. On success, the
 * rows go into a DetailAdapter; onDestroyView cancels the pending request.
 */
package com.example.mw

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.DialogFragment

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonArrayRequest

import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

class DetailFragment : DialogFragment(){
    /**
     * Kept so onDestroyView can cancel the request; it is set only after the request is queued.
     */
    private var jsonArrRQ: JsonArrayRequest? = null
    private val json = Json { ignoreUnknownKeys = true }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_detail, container, false)
        val listView = rootView.findViewById<ListView>(R.id.lvDetailsFragment)
        val dt = AppPreferences.getDetailType()
        val description = rootView.findViewById<TextView>(R.id.tvDescriptionFragment)
        // Any value not listed, including null when nothing was saved, picks the second contracts
        // caption.
        when (dt) {
            "inv" -> description.text = getString(R.string.caption_for_invoice)
            "prd" -> description.text = getString(R.string.caption_for_production)
            "wh1" -> description.text = getString(R.string.caption_for_warehouse1)
            "wh2" -> description.text = getString(R.string.caption_for_warehouse2)
            "oo1" -> description.text = getString(R.string.caption_for_contracts1)
            else -> description.text = getString(R.string.caption_for_contracts2)
        }
        // The server base comes from the mw.server system property when set, else a fixed default.
        // The type is inserted as text, so a null type is sent as the word null.
        val url = "${System.getProperty("mw.server") ?: "https://api.example"}/v1/amar/get_details.php?type=$dt"
        // Volley calls both listeners on the main thread, so views can be set directly. Each
        // success builds a new adapter. Unknown keys are skipped; a missing field or a null value
        // shows the error toast. onDestroyView cancels the request, so neither listener runs once
        // the dialog is closed.
        val jsonArrRQ = JsonArrayRequest(
            Request.Method.GET, url, null,
            Response.Listener { response ->
                val details: List<DetailsClass> = try {
                    // The whole array is turned back into text and decoded at once, so one bad
                    // element rejects the entire list.
                    json.decodeFromString(ListSerializer(DetailsClass.serializer()), response.toString())
                } catch (e: SerializationException) {
                    Toast.makeText(requireContext(), "خطا در ایجاد ارتباط با سرور", Toast.LENGTH_SHORT).show()
                    // Leaves only this listener, so the list keeps its previous adapter, if it had
                    // one.
                    return@Listener
                }
                listView.adapter = DetailAdapter(requireContext(), details)
            },

            Response.ErrorListener { e ->
                Toast.makeText(requireContext(), "خطا در ایجاد ارتباط با سرور", Toast.LENGTH_SHORT).show()
            }
        )

//get access to volley
        VolleyRQ.getInstance(requireContext()).addToRequestQueue(jsonArrRQ)
        this.jsonArrRQ = jsonArrRQ
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs after the views are gone; the field is null only if onCreateView never queued a
        // request.
        jsonArrRQ?.cancel()
    }

}
