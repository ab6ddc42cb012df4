/*
 * Turns incoming Firebase messages into local notifications. onMessageReceived first stores the
 * channel id and a seconds-based notification id in fields, and sendOtherNotification then reads
 * them, so it must only run after that assignment. A notification is posted only when the message
 * has a notification payload with a title and a body, and the REMOVE_ADS_KEY preference is not
 * set.
 */
package com.evmerel.safehearing.notification.push.service

import android.content.Intent
import android.content.SharedPreferences
import app.util.showNotification
import com.common.module.storage.AppPref
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.evmerel.safehearing.activities.SplashActivity
import com.evmerel.safehearing.application.BaseApplication
import java.util.Date
import java.util.Random

/**
 * This is an FCMIntentService is for Push Notifications
 */
class FCMIntentService : FirebaseMessagingService() {
    private var channelId: String? = null
    private var notificationId = 0

    private fun sendOtherNotification(message: RemoteMessage) {
        // Data-only messages have no notification part and produce nothing here.
        if (message.notification == null)
            return


        val title = message.notification?.title
        val body = message.notification?.body

        // Defaults to true, so if reading BaseApplication's companion fails, the tap still opens
        // SplashActivity.
        var isAppVisible = true;
        try {
            isAppVisible = BaseApplication.isAppVisible
        } catch (e: ExceptionInInitializerError) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        } catch (e: NoClassDefFoundError) {
            e.printStackTrace()
        }

        var intent: Intent? = null
        if (isAppVisible)
            intent = Intent(applicationContext, SplashActivity::class.java)

        if (intent == null)
            intent = Intent()

        val sharedPreferences: SharedPreferences = AppPref.instance.sharedPreferences
        if (!sharedPreferences.getBoolean("REMOVE_ADS_KEY", false)) {
            // A payload missing either the title or the body is dropped without notice.
            if (channelId != null && title != null && body != null)
                showNotification(channelId!!, notificationId, title, body, intent);
        }

    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        channelId = packageName + "PUSH"
        // Notification id from the current time in seconds, falling back to a random one
        try {
            notificationId = ((Date().time / 1000) % Integer.MAX_VALUE).toInt()
        } catch (e: Exception) {
            e.printStackTrace()
            // Fallback ids fall in the range 10 to 9008.
            notificationId = Random().nextInt(8999) + 10
        }
        sendOtherNotification(message)
    }


}
