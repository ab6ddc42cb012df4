/*
 * Wraps the app_pref SharedPreferences with boolean and int accessors. initialize must run before
 * any read of instance, and it keeps the application context rather than the caller's.
 */
package com.common.module.storage

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's settings, in one SharedPreferences file.
 */
class AppPref private constructor(context: Context) {
    val sharedPreferences: SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * apply updates memory at once and writes to disk in the background, so a following read
     * already sees the value.
     */
    fun setValue(key: String, value: Boolean) = sharedPreferences.edit().putBoolean(key, value).apply()

    fun setValue(key: String, value: Int) = sharedPreferences.edit().putInt(key, value).apply()

    fun getValue(key: String, default: Boolean): Boolean = sharedPreferences.getBoolean(key, default)

    fun getValue(key: String, default: Int): Int = sharedPreferences.getInt(key, default)

    companion object {
        const val PREFS_NAME = "app_pref"
        const val IS_SERVICE_ENABLED = "IS_SERVICE_ENABLED"

        lateinit var instance: AppPref
            private set

        fun initialize(context: Context) {
            instance = AppPref(context.applicationContext)
        }
    }
}
