/*
 * Stores and reads the detail-type string in the app's private shared preferences; init must run
 * first, since prefs is lateinit.
 */
package com.example.mw

import android.content.Context
import android.content.SharedPreferences

object AppPreferences {
    private const val PREF_NAME = "app_prefs"
    private lateinit var prefs: SharedPreferences

    fun init(context: Context) {
        prefs = context.applicationContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
    }

    fun getDetailType(): String? {
        return prefs.getString("detail_type", null)
    }

    fun setDetailType(value: String?) {
        val editor = prefs.edit()
        editor.putString("detail_type", value)
        // apply writes asynchronously, and a null value removes the key, so the getter then
        // returns null.
        editor.apply()
    }

}
