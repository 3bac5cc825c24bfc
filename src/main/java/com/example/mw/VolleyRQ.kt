/*
 * Holds one shared Volley request queue for the process, created only when the first request is
 * added.
 */
package com.example.mw

import android.content.Context

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley

class VolleyRQ private constructor(context: Context){
    private val requestQueue : RequestQueue by lazy {
        Volley.newRequestQueue(context.applicationContext)
    }
    fun <T> addToRequestQueue(req: Request<T>){
        requestQueue.add(req)
    }

    companion object {
        @Volatile
        private var instance : VolleyRQ? = null
        fun getInstance(context: Context) =
            instance ?: synchronized( this){
                // Checked again under the lock so that racing threads build only one instance;
                // context arguments from later calls are ignored.
                instance ?: VolleyRQ(context).also{ instance = it}
            }
    }
}
