/*
 * Shows two confirmation dialogs on the given activity. The positive button runs the caller's
 * callback, and cancel only closes the dialog.
 */
package com.module.utils

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.module.R

/**
 * onBuy runs only from the buy button; a cancel is never reported back to the caller.
 */
fun showDialogBuyAdFree(activity: Activity, onBuy: () -> Unit) {
    AlertDialog.Builder(activity)
        .setTitle(R.string.remove_ads)
        .setMessage(R.string.remove_ads_message)
        .setPositiveButton(R.string.buy) { _, _ -> onBuy() }
        .setNegativeButton(R.string.cancel, null)
        .show()
}

fun showRateAppDialog(activity: Activity, onRate: () -> Unit) {
    AlertDialog.Builder(activity)
        .setTitle(R.string.rate_app)
        .setMessage(R.string.rate_app_message)
        .setPositiveButton(R.string.rate) { _, _ -> onRate() }
        .setNegativeButton(R.string.cancel, null)
        .show()
}
