/*
 * Robolectric tests of the main screen's drawer rows and its back-to-exit flow. Each test starts
 * from openMain, which prepares WorkManager, the notification permission and the network state
 * before driving MainActivity through setup. The tests click rows on the binding and read the
 * intent the screen started, opening the next activity from it when needed. They press buttons on
 * the latest shown dialog. toggleDrawer and confirm idle the main looper after each action, so the
 * screen's posted work has run before the assertions.
 */
package com.evmerel.safehearing

import ads.AdsStandIn
import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.Gravity
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Lifecycle
import androidx.work.testing.WorkManagerTestInitHelper
import com.common.module.activity.PrivacyPolicyActivity
import com.common.module.storage.AppPref
import com.evmerel.safehearing.activities.LicenseDetailActivity
import com.evmerel.safehearing.activities.MainActivity
import com.module.activities.ExitActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.time.Duration

/** The main screen as the launcher leaves it, with notifications allowed and the network given. */
fun openMain(intent: Intent? = null, online: Boolean = true): MainActivity {
    val app = RuntimeEnvironment.getApplication()
    // WorkManager must be initialized before the screen uses it; the test helper sets one up
    // inside the test process.
    WorkManagerTestInitHelper.initializeTestWorkManager(app)
    shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    val cm = app.getSystemService(ConnectivityManager::class.java)
    val caps = ShadowNetworkCapabilities.newInstance()
    // Only online adds the validated capability. Offline leaves the capabilities empty, which the
    // last test relies on to reach the offline info dialogs.
    if (online) shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
}

@RunWith(RobolectricTestRunner::class)
class DrawerExitTest {
    private val app = RuntimeEnvironment.getApplication()
    private val store = "market://details?id=com.evmerel.safehearing"

    /**
     * Opens the drawer through the toolbar home item and closes it through back, then checks that
     * it reached the wanted state.
     */
    private fun toggleDrawer(main: MainActivity, open: Boolean) {
        if (open) main.onOptionsItemSelected(RoboMenuItem(android.R.id.home)) else main.onBackPressed()
        // One second of looper time lets the drawer's slide run its course.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // A frame: the host draws nothing by itself, and the drawer settles while it is drawn.
        val root = main.window.decorView
        root.draw(Canvas(Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(open, main.binding.drawerLayout.isDrawerOpen(Gravity.START))
    }

    /**
     * Presses a button of the latest AlertDialog, positive by default, then runs whatever the
     * press posted.
     */
    private fun confirm(button: Int = DialogInterface.BUTTON_POSITIVE) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Pops the next activity intent the screen started, or null when there is none, so each call
     * sees a fresh one.
     */
    private fun next(a: Activity) = shadowOf(a).nextStartedActivity

    @Test
    fun drawerSharesRatesAndChecksUpdate() {
        val main = openMain()
        val banner = main.binding.includeMain.layoutBanner.flBanner
        toggleDrawer(main, true)
        // The banner is hidden while the drawer is open and shown again once it closes.
        assertEquals(View.GONE, banner.visibility)
        toggleDrawer(main, false)
        assertEquals(View.VISIBLE, banner.visibility)

        main.binding.llShareApp.performClick()
        val chooser = next(main)
        // Sharing goes through a chooser wrapping a text intent: the share message, a blank line,
        // then the Play Store link carrying the app's package.
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals(app.getString(R.string.share_app_message) + "\n\nhttps://play.google.com/store/apps/details?id=" + app.packageName,
            chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))

        main.binding.llRateApp.performClick()
        // Rating asks first; only the positive button leads to the store page.
        confirm()
        assertEquals(store, next(main).dataString)

        main.binding.llCheckUpdate.performClick()
        // Checking for updates shows a dialog whose update button opens the same store page as
        // rating.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnUpdate).performClick()
        assertEquals(store, next(main).dataString)
    }

    @Test
    fun drawerOpensLicencesAndPrivacyPages() {
        val main = openMain()
        main.binding.llLicenses.performClick()
        val licences = Robolectric.buildActivity(LicenseDetailActivity::class.java, next(main)).setup().get()
        assertEquals("file:///android_asset/license/licenses.html", shadowOf(licences.binding.wvAll).lastLoadedUrl)

        main.binding.llPrivacy.performClick()
        val intent = next(main)
        val privacy = Robolectric.buildActivity(PrivacyPolicyActivity::class.java, intent).setup().get()
        // The privacy page loads whatever address the drawer passed in its url extra.
        assertEquals(intent.getStringExtra("url")!!, shadowOf(privacy.binding.wvAll).lastLoadedUrl)
    }

    @Test
    fun backClosesDrawerThenExitAsks() {
        val main = openMain()
        toggleDrawer(main, true)
        toggleDrawer(main, false)
        // The back press that closed the drawer started no activity.
        assertNull(next(main))

        main.onBackPressed()
        // With the drawer closed, back starts ExitActivity for a result.
        val ask = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(ExitActivity::class.java.name, ask.component!!.className)
        // Set to true so the checks below can tell whether an answer cleared it.
        AdsStandIn.isAppOpenAdAllowed = true
        val stay = Robolectric.buildActivity(ExitActivity::class.java, ask).setup().get()
        // No finishes without setting a result. Main therefore receives the default result code,
        // stays resumed and leaves the flag untouched.
        confirm(DialogInterface.BUTTON_NEGATIVE)
        assertTrue(stay.isFinishing)
        shadowOf(main).receiveResult(ask, shadowOf(stay).resultCode, null)
        assertFalse(main.isFinishing)
        assertEquals(Lifecycle.State.RESUMED, main.lifecycle.currentState)
        assertTrue(AdsStandIn.isAppOpenAdAllowed)

        val exit = Robolectric.buildActivity(ExitActivity::class.java, ask).setup().get()
        // Yes sets AppConstants.exitResultCode. Handing that result to main finishes the screen
        // and clears isAppOpenAdAllowed.
        confirm()
        assertTrue(exit.isFinishing)
        shadowOf(main).receiveResult(ask, shadowOf(exit).resultCode, null)
        assertTrue(main.isFinishing)
        assertFalse(AdsStandIn.isAppOpenAdAllowed)
    }

    @Test
    fun offlinePrivacyBuyAndConsentShowInfoDialog() {
        // Both preferences are set before the screen opens, and the privacy, purchase and consent
        // rows are then expected to be visible.
        AppPref.instance.setValue("IS_FROM_PLAY_STORE", true)
        AppPref.instance.setValue("EEA_USER", true)
        val main = openMain(online = false)
        // Offline, each of these rows opens an info dialog, and its OK button must close it.
        for (row in listOf(main.binding.llPrivacy, main.binding.llInApp, main.binding.llConsent)) {
            assertEquals(View.VISIBLE, row.visibility)
            row.performClick()
            val dialog: Dialog = ShadowDialog.getLatestDialog()
            dialog.findViewById<View>(R.id.btnOk).performClick()
            assertFalse(dialog.isShowing)
        }
        // None of the rows started an activity while offline.
        assertNull(next(main))
    }
}
