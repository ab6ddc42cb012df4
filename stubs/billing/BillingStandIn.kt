/*
 * Stand-in for the store's billing service, which is not rebuilt here. It answers unpaid: a
 * purchase flow completes only after a test's own call to setPurchasedForTest(true).
 */
package billing

import android.app.Activity

object BillingStandIn {
    private var isPurchased = false

    fun setPurchasedForTest(purchased: Boolean) {
        isPurchased = purchased
    }

    fun launchPurchaseFlow(activity: Activity, onPurchased: () -> Unit) {
        if (isPurchased) onPurchased()
    }
}
