/*
 * Collects app-wide helpers as top-level functions and Context extensions: intents for the splash
 * screen, app settings, store page and share sheet; checks for headsets, network, running services
 * and install source; and a notification poster. Two private top-level variables hold the current
 * AudioRecordForegroundService and an active flag for the whole process. They change only through
 * setForegroundService and setForegroundActive and are read back through the matching getters. The
 * other helpers keep no state and can be called in any order.
 */
package app.util

import android.app.Activity
import app.util.AppConstants.splashExtraKey
import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.media.AudioManager
import android.media.RingtoneManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.common.module.storage.AppPref
import com.google.firebase.messaging.FirebaseMessaging
import com.evmerel.safehearing.activities.SplashActivity
import com.evmerel.safehearing.service.AudioRecordForegroundService
import com.module.R

/**
 * Process-wide reference to the recording service; it stays null until setForegroundService stores
 * one, and setForegroundService(null) clears it again.
 */
private var foregroundService: AudioRecordForegroundService? = null
/**
 * Read by isForegroundActive; it starts false and only setForegroundActive changes it.
 */
private var foregroundActive = false
/**
 * NEW_TASK together with CLEAR_TASK removes every activity of the target task before the splash
 * screen starts, so it becomes the new root; the extra under splashExtraKey is always true.
 */
fun Context.getSplashIntent(): Intent {
    val intent = Intent(this, SplashActivity::class.java)
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
    intent.putExtra(splashExtraKey, true)
    return intent
}
fun deleteTokenIfAdsRemoved() {
    // A missing preference counts as false, so the messaging token is kept unless the flag was
    // stored as true.
    val hasRemovedAds = AppPref.instance.sharedPreferences.getBoolean("REMOVE_ADS_KEY",false)
    if (hasRemovedAds) {
        FirebaseMessaging.getInstance().deleteToken()
    }
}
fun getBluetoothDeviceName(intent: Intent): String? {
    // With no device extra in the intent the safe call skips the name lookup and the result is
    // null.
    val bluetoothDevice: BluetoothDevice? = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)
    return bluetoothDevice?.name
}
fun isForegroundActive(): Boolean = foregroundActive
/**
 * Colors characters from start up to but not including end: with start 0 and end 5 on "Hello
 * world" only "Hello" is colored. EXCLUSIVE_INCLUSIVE means text later inserted at end takes the
 * color while text inserted at start does not. Offsets outside the text make setSpan throw.
 */
fun createColoredText(text: String?, color: Int, start: Int, end: Int): Spannable {
    val spannable = SpannableString(text)
    spannable.setSpan(
        ForegroundColorSpan(color), start, end,
        Spannable.SPAN_EXCLUSIVE_INCLUSIVE
    )
    return spannable
}
fun getForegroundService() = foregroundService
/**
 * True only when the adapter exists, is switched on and reports the headset profile as connected;
 * a device without Bluetooth gives false instead of failing.
 */
fun Context.isBluetoothHeadsetConnected(): Boolean {
    val bluetoothManager = getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
    return bluetoothManager.adapter != null && bluetoothManager.adapter.isEnabled
            && bluetoothManager.adapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED
}
@Suppress("DEPRECATION")
fun Context.isWiredHeadsetOn(): Boolean =
    (getSystemService(Context.AUDIO_SERVICE) as AudioManager).isWiredHeadsetOn
/**
 * Counts only a network the system has validated as reaching the internet, so a connected network
 * without working access returns false. Any exception is logged and also gives false.
 */
fun Context.hasInternetConnection(): Boolean {
    try {
        val connectivityManager =
            getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = connectivityManager.activeNetwork
        val networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork)
        return networkCapabilities != null && networkCapabilities.hasCapability(
            NetworkCapabilities.NET_CAPABILITY_VALIDATED
        )
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return false
}
fun Context.isServiceRunning(serviceClass: Class<*>): Boolean {
// Get a  manager instance
    val manager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    // Iterate through the running services and check for the specified service class
    for (service in manager.getRunningServices(Int.MAX_VALUE)) {
        if (serviceClass.name == service.service.className) {
            // The service is running
            return true
        }
    }
    // The service is not running
    return false
}
fun setForegroundActive(isActive: Boolean) {
    foregroundActive = isActive
}
fun setForegroundService(service: AudioRecordForegroundService?) {
    foregroundService = service
}
/**
 * Same scan as isServiceRunning, but it takes the context as a parameter and accepts only the
 * recording service class.
 */
fun isAudioServiceRunning(serviceClass: Class<AudioRecordForegroundService>, context: Context): Boolean {
    val manager: ActivityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    for (service in manager.getRunningServices(Integer.MAX_VALUE)) {
        if (serviceClass.name.equals(service.service.className)) {
            return true
        }
    }
    return false
}
/**
 * Opens this app's system details page. A positive requestCode lets the caller receive the result
 * in onActivityResult, while 0 or a negative value starts the page without one.
 */
fun Activity.openAppSettings(requestCode: Int) {
    val intent = Intent()
    intent.apply {
        action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        data = Uri.fromParts("package", packageName, null)
    }

    if (requestCode > 0) {
        startActivityForResult(intent, requestCode)
    } else {
        startActivity(intent)
    }
}
fun Context.openPlayStore() {
    // The market scheme needs an installed store app; if none can handle it, the catch below opens
    // the same listing through its web address.
    val uri: Uri = Uri.parse("market://details?id=" + packageName)
    val goToMarket = Intent(Intent.ACTION_VIEW, uri)
    // These flags keep the store page out of the back stack and open it as a separate document in
    // its own new task.
    goToMarket.addFlags(
        Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_NEW_DOCUMENT or
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
    )

    try {
        startActivity(goToMarket)
    } catch (e: ActivityNotFoundException) {
        startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)
            )
        )
    }
}
/**
 * The text is followed by a blank line and the store link for this package. The chooser makes the
 * user pick the receiving app each time.
 */
fun Context.shareApp(shareText: String) {
    val sendIntent: Intent = Intent().apply {
        action = Intent.ACTION_SEND
        putExtra(
            Intent.EXTRA_TEXT,
            "$shareText\n\nhttps://play.google.com/store/apps/details?id=$packageName"
        )
        type = "text/plain"
    }
    val shareIntent = Intent.createChooser(sendIntent, "Share")
    startActivity(shareIntent)
}
fun Context.showNotification(channelId: String, id: Int, title: String, message: String, intent: Intent) {
    val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    // The notification id is the request code, so each notification keeps its own intent and
    // extras. FLAG_IMMUTABLE is required from Android 12, and ONE_SHOT lets the intent fire only
    // once.
    val pendingIntent= PendingIntent.getActivity(
        this,
        id,
        intent,
        PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
    )
    val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
    val color = ContextCompat.getColor(this, R.color.colorPrimary)
// Since android Oreo notification channel is needed.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        // Creating a channel whose id already exists keeps the settings the user chose for it, so
        // this runs on every call.
        val notificationChannel = NotificationChannel(
            channelId, getString(R.string.scheduled_notification),
            NotificationManager.IMPORTANCE_DEFAULT
        ).apply {
            this.description = getString(R.string.scheduled_notification)
            enableLights(true)
            lightColor = Color.BLUE
            enableVibration(true)
            setShowBadge(false)
        }
        notificationManager.createNotificationChannel(notificationChannel)
    }
    val notificationBuilder: NotificationCompat.Builder = NotificationCompat.Builder(this, channelId).apply {
        setSmallIcon(com.evmerel.safehearing.R.mipmap.ic_launcher_round)
        setContentTitle(title)
        setContentText(message)
        setStyle(NotificationCompat.BigTextStyle().bigText(message))
        setAutoCancel(true)
        setSound(soundUri)
        setDefaults(Notification.DEFAULT_ALL)
        setColor(color)
        setContentIntent(pendingIntent)
    }
    // Posting with an id that is still shown replaces that notification instead of adding a second
    // one.
    notificationManager.notify(id /* ID of notification */, notificationBuilder.build())
}
/**
 * Each entry is matched as a prefix of the installer package name, so a short entry covers every
 * installer whose name begins with it.
 */
fun Context.isInstalledFromStore(): Boolean {
    val validInstallers = listOf(
        "com.android.vending",
        "com.google.android.feedback",
        "com.sec.android.app.samsungapps",
        "com.realmestore.app",
        "com.amazon.venezia",
        "vivo",
        "xiaomi",
        "com.heytap.market"
    )
    return try {
        // From API 30 the initiating package is read from the install source info; older versions
        // use the earlier installer lookup.
        val installer: String? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            packageManager.getInstallSourceInfo(packageName).initiatingPackageName
        } else {
            packageManager.getInstallerPackageName(packageName)
        }
        // No recorded installer gives false, as does a package the manager cannot find in the
        // catch below.
        installer?.let { installerPackageName ->
            validInstallers.any { installerPackageName.startsWith(it) }
        } ?: false
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}
