/*
 * Stand-in for the consent form service, which is not rebuilt here: a plain dialog in place of the
 * form.
 */
package consent

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.evmerel.safehearing.R

object ConsentStandIn {
    fun showConsentForm(activity: Activity) {
        AlertDialog.Builder(activity)
            .setTitle(R.string.consent)
            .setMessage(R.string.consent_message)
            .setPositiveButton(R.string.ok, null)
            .show()
    }
}
