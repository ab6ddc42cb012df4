/*
 * Shared screen helpers. The ad-removal flag in AppPref decides whether a banner loads or its
 * container is hidden; the rest set up back navigation, status bar colour and the back slide
 * animation.
 */
package app.util

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import ads.AdsStandIn
import com.common.module.storage.AppPref
import com.evmerel.safehearing.R

object ActivityHelper {
    /**
     * REMOVE_ADS_KEY defaults to false, so banners show until a purchase stores true; AppPref must
     * be initialized first.
     */
    fun shouldShowBanner(): Boolean =
        !AppPref.instance.sharedPreferences.getBoolean("REMOVE_ADS_KEY", false)

    fun loadBanner(activity: Activity, container: ViewGroup) {
        if (shouldShowBanner()) AdsStandIn.loadBanner(activity, container) else container.visibility = View.GONE
    }

    fun setupToolbar(activity: Activity, backView: View) {
        backView.visibility = View.VISIBLE
        backView.setOnClickListener { activity.onBackPressed() }
    }

    fun setupWindow(activity: Activity) {
        activity.window.statusBarColor = ContextCompat.getColor(activity, R.color.colorPrimary)
    }

    fun applyBackTransition(activity: Activity) {
        activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
    }
}
