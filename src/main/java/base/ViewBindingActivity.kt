/*
 * Each subclass passes its binding's inflate function to the constructor, and onCreate calls it. A
 * completed purchase is stored under REMOVE_ADS_KEY in AppPref, the same flag
 * ActivityHelper.shouldShowBanner reads, so banners stop after buying.
 */
package base

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding
import ads.AdsStandIn
import billing.BillingStandIn
import com.common.module.storage.AppPref
import com.evmerel.safehearing.datalayers.serverad.OnAdLoaded
import consent.ConsentStandIn
import listeners.ActionHandler

/**
 * Base of the app's screens: inflates the binding and sets it as content, and hands the ad,
 * billing and consent calls on to their services.
 */
abstract class ViewBindingActivity<VB : ViewBinding>(private val inflate: (LayoutInflater) -> VB) :
    AppCompatActivity() {

    /**
     * Set only in onCreate; reading it earlier, including in a subclass before super.onCreate,
     * throws UninitializedPropertyAccessException.
     */
    lateinit var binding: VB

    abstract fun getActionHandler(): ActionHandler?

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = inflate(layoutInflater)
        setContentView(binding.root)
    }

    fun launchActivity(intent: Intent) {
        startActivity(intent)
    }

    fun loadAd(onAdLoaded: OnAdLoaded) {
        AdsStandIn.loadAd(onAdLoaded)
    }

    fun setAdFlag(isAdAllowed: Boolean) {
        AdsStandIn.isAppOpenAdAllowed = isAdAllowed
    }

    fun showConsentForm() {
        ConsentStandIn.showConsentForm(this)
    }

    fun launchPurchaseFlow() {
        BillingStandIn.launchPurchaseFlow(this) {
            // The flag is written before the handler runs, so onComplete already sees ads as
            // removed; a null handler skips only the notification.
            AppPref.instance.setValue("REMOVE_ADS_KEY", true)
            getActionHandler()?.onComplete()
        }
    }

    companion object {
        fun setAppInBackground(isInBackground: Boolean) {
            AdsStandIn.isAppInBackground = isInBackground
        }
    }
}
