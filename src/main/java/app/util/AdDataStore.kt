package app.util

import android.content.Context

/**
 * The ad data JSON last stored from the ad server.
 */
object AdDataStore {
    const val PREFS_NAME = "ad_data"
    const val KEY_AD_DATA = "adData"

    fun getAdData(context: Context): String? =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_AD_DATA, null)
}
