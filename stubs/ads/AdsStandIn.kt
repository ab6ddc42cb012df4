/*
 * Stand-in for the ad network (banner, app-open ad) and the maker's ad server, which are not
 * rebuilt here: the banner is a plain placeholder view, no app-open ad is shown, and the ad server
 * answers only the stored pro flag.
 */
package ads

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.common.module.storage.AppPref
import com.evmerel.safehearing.R
import com.evmerel.safehearing.datalayers.serverad.OnAdLoaded

object AdsStandIn {
    /** Whether an app-open ad may show when the app comes back to the foreground. */
    var isAppOpenAdAllowed = true

    /** Set when the app went to the background. */
    var isAppInBackground = false

    fun loadBanner(activity: Activity, container: ViewGroup) {
        container.removeAllViews()
        container.addView(TextView(activity).apply { setText(R.string.ad_placeholder) })
        container.visibility = View.VISIBLE
    }

    fun loadAd(onAdLoaded: OnAdLoaded) {
        onAdLoaded.adLoad(AppPref.instance.getValue("REMOVE_ADS_KEY", false))
    }
}
