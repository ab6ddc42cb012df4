/*
 * Checks the purchase rows, the consent row and the ad banners against AppPref flags, the install
 * source and the billing result. It also checks how a stored status change sends the main screen
 * to DemoActivity. Tests set flags such as IS_FROM_PLAY_STORE, EEA_USER, REMOVE_ADS_KEY and
 * IS_PURCHASE_PENDING before openMain builds a screen, so each screen reads them when it is
 * created. After every test, BillingStandIn is reset to unpaid so one test's purchase does not
 * leak into the next. Dialogs are read through ShadowDialog's latest dialog.
 */
package com.evmerel.safehearing

import android.app.Dialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.util.AdDataStore
import billing.BillingStandIn
import com.common.module.storage.AppPref
import com.evmerel.safehearing.activities.DemoActivity
import com.evmerel.safehearing.activities.HeadphoneSettingActivity
import com.evmerel.safehearing.activities.MainActivity
import com.evmerel.safehearing.activities.SplashActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PurchaseAdTest {
    private val app = RuntimeEnvironment.getApplication()
    private val pref get() = AppPref.instance

    @After
    fun unpaid() = BillingStandIn.setPurchasedForTest(false)

    /**
     * Builds a fresh settings screen on each call, so its banner reflects the flags as they are at
     * that moment.
     */
    private fun settingsBanner() =
        Robolectric.buildActivity(HeadphoneSettingActivity::class.java).setup().get().binding.includeLayout.flBanner

    /**
     * Reads appcompat's alertTitle view, which the AlertDialog layouts provide.
     */
    private fun dialogTitle(): String =
        ShadowDialog.getLatestDialog().findViewById<TextView>(androidx.appcompat.R.id.alertTitle).text.toString()

    /**
     * A purchase row must first show the remove-ads dialog. Confirming it starts the purchase, and
     * idling lets the billing result reach the main looper.
     */
    private fun buy(row: View) {
        row.performClick()
        assertEquals(app.getString(R.string.remove_ads), dialogTitle())
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun storeAdData(json: String) =
        app.getSharedPreferences(AdDataStore.PREFS_NAME, 0).edit().putString(AdDataStore.KEY_AD_DATA, json).apply()

    @Test
    fun buyAdFreeStaysUnpaidUntilTestPurchase() {
        // Sets the installer to the Play Store package so that the purchase rows and the banner
        // are shown.
        shadowOf(app.packageManager).setInstallSourceInfo(app.packageName, "com.android.vending", "com.android.vending")
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val main = openMain(shadowOf(splash).nextStartedActivity)
        val views = listOf(main.binding.includeMain.layoutToolbar.ivInApp, main.binding.llInApp,
            main.binding.includeMain.layoutBanner.flBanner)
        views.forEach { assertEquals(View.VISIBLE, it.visibility) }

        buy(views[0])
        // Without a test purchase, the confirmed flow leaves REMOVE_ADS_KEY false and every view
        // visible.
        assertFalse(pref.getValue("REMOVE_ADS_KEY", false))
        views.forEach { assertEquals(View.VISIBLE, it.visibility) }

        BillingStandIn.setPurchasedForTest(true)
        buy(views[1])
        assertTrue(pref.getValue("REMOVE_ADS_KEY", false))
        // After a successful purchase, the same main screen hides all three views without being
        // rebuilt.
        views.forEach { assertEquals(View.GONE, it.visibility) }
    }

    @Test
    fun consentRowShowsConsentFormToEeaStoreUsersOnly() {
        pref.setValue("IS_FROM_PLAY_STORE", true)
        // A Play Store install alone keeps the consent row hidden; EEA_USER must also be set.
        assertEquals(View.GONE, openMain().binding.llConsent.visibility)
        pref.setValue("EEA_USER", true)
        val row = openMain().binding.llConsent
        assertEquals(View.VISIBLE, row.visibility)
        row.performClick()
        assertEquals(app.getString(R.string.consent), dialogTitle())
    }

    @Test
    fun rowsAndBannerFollowInstallSourceAndPurchase() {
        pref.setValue("EEA_USER", true)
        // Without a Play Store install, the purchase and consent rows stay hidden even for an EEA
        // user, while both banners show.
        val other = openMain().binding
        for (row in listOf(other.includeMain.layoutToolbar.ivInApp, other.llInApp, other.llConsent)) {
            assertEquals(View.GONE, row.visibility)
        }
        assertEquals(View.VISIBLE, other.includeMain.layoutBanner.flBanner.visibility)
        assertEquals(View.VISIBLE, settingsBanner().visibility)

        pref.setValue("IS_FROM_PLAY_STORE", true)
        pref.setValue("REMOVE_ADS_KEY", true)
        // A Play Store install plus a purchase hides every row, the main banner and the settings
        // banner.
        val pro = openMain().binding
        for (row in listOf(pro.includeMain.layoutToolbar.ivInApp, pro.llInApp, pro.llConsent, pro.includeMain.layoutBanner.flBanner)) {
            assertEquals(View.GONE, row.visibility)
        }
        assertEquals(View.GONE, settingsBanner().visibility)
    }

    @Test
    fun pendingPurchaseShowsLoadingDialogUntilCancelled() {
        pref.setValue("IS_PURCHASE_PENDING", true)
        openMain()
        val loading: Dialog = ShadowDialog.getLatestDialog()
        assertTrue(loading.isShowing)
        // btnCancel is in the loading dialog's own layout, and clicking it dismisses the dialog.
        loading.findViewById<View>(R.id.btnCancel).performClick()
        assertFalse(loading.isShowing)
    }

    @Test
    fun statusChangedOpensDemoThatNavigatesOrSkips() {
        // buttonText holds two labels split at "##", so "Later##Get it" gives a skip label of
        // "Later" and a navigate label of "Get it".
        storeAdData("""{"changeStatus":{"appLogo":"https://logo.example/l.png","description":"Moved","buttonText":"Later##Get it","playStoreUrl":"market://details?id=new.app"}}""")
        pref.setValue("isStatusChanged", true)
        val main = openMain()
        // With isStatusChanged set, the main screen finishes immediately and starts DemoActivity.
        assertTrue(main.isFinishing)
        val demo = Robolectric.buildActivity(DemoActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val b = demo.binding
        assertEquals("Moved", b.description.text.toString())
        // Glide sets this tag on the view when a load into it starts, so a non-null tag shows that
        // the logo load was requested.
        assertNotNull(b.logo.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag))
        assertEquals("Later", b.skipButtonText.text.toString())
        assertEquals("Get it", b.navigateButton.text.toString())

        b.navigateButton.performClick()
        assertEquals("market://details?id=new.app", shadowOf(demo).nextStartedActivity.dataString)
        b.skipButton.performClick()
        assertTrue(demo.isFinishing)
        // Skipping finishes the demo and starts MainActivity. That main screen stays open, so it
        // does not redirect a second time.
        val back = shadowOf(demo).nextStartedActivity
        assertEquals(MainActivity::class.java.name, back.component!!.className)
        assertFalse(openMain(back).isFinishing)
    }

    @Test
    fun demoWithOneButtonTextAndNoUrl() {
        // With no "##" in buttonText, the whole text becomes the navigate label and skip uses its
        // default string. With no playStoreUrl, navigating starts nothing.
        storeAdData("""{"changeStatus":{"description":"Moved","buttonText":"Open"}}""")
        val demo = Robolectric.buildActivity(DemoActivity::class.java).setup().get()
        assertEquals(app.getString(R.string.skip), demo.binding.skipButtonText.text.toString())
        assertEquals("Open", demo.binding.navigateButton.text.toString())
        demo.binding.navigateButton.performClick()
        assertNull(shadowOf(demo).nextStartedActivity)
        demo.onBackPressed()
        assertTrue(demo.isFinishing)
    }
}
