/*
 * Wraps runtime permission checks and requests through ContextCompat and ActivityCompat. A
 * request's answer arrives in the activity's permission result callback under the given request
 * code. The last rationale dialog shown is remembered in shared state so dismissRationale can
 * close it later.
 */
package utils

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.evmerel.safehearing.R

object PermissionHelper {
    /**
     * Held by the singleton, so it keeps the activity's dialog until dismissRationale clears it.
     */
    private var rationaleDialog: AlertDialog? = null

    fun hasPermission(context: Context, permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    /**
     * True for an empty array, since all holds for no elements.
     */
    fun hasPermissions(context: Context, permissions: Array<String>): Boolean =
        permissions.all { hasPermission(context, it) }

    fun requestPermissions(activity: Activity, permissions: Array<String>, requestCode: Int) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode)
    }

    /**
     * True while the system would still show its own prompt for any of the permissions.
     */
    fun shouldShowRationale(activity: Activity, permissions: Array<String>): Boolean =
        permissions.any { ActivityCompat.shouldShowRequestPermissionRationale(activity, it) }

    /**
     * Back and outside taps can't cancel the dialog, so it ends only through one of the two
     * callbacks.
     */
    fun showRationaleDialog(activity: Activity, title: String, message: String, onOk: () -> Unit, onCancel: () -> Unit) {
        rationaleDialog = AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(R.string.ok) { _, _ -> onOk() }
            .setNegativeButton(R.string.cancel) { _, _ -> onCancel() }
            .show()
    }

    /**
     * Does nothing when no dialog is held; clearing the field drops the reference to the
     * activity's dialog.
     */
    fun dismissRationale() {
        rationaleDialog?.dismiss()
        rationaleDialog = null
    }
}
