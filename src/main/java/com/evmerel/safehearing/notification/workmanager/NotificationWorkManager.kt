/*
 * Worker run on the periodic schedule that posts a fixed notification on the package's ANDROID
 * channel. It shows the app name and the notification_description text and opens the splash
 * intent. It is skipped while the REMOVE_ADS_KEY preference is true.
 */
package com.evmerel.safehearing.notification.workmanager

import android.content.Context
import android.content.SharedPreferences
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.util.getSplashIntent
import app.util.showNotification
import com.common.module.storage.AppPref
import com.evmerel.safehearing.R
import com.evmerel.safehearing.application.BaseApplication

/**
 * This is a NotificationWorkManager to create a Custom Notification
 */
class NotificationWorkManager(val context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {

    override fun doWork(): Result {
        val channelId = context.packageName + "ANDROID"
        val intent = context.getSplashIntent()
        val notificationTitle = context.resources.getString(R.string.app_name)
        val notificationDescription = context.resources.getString(R.string.notification_description)
        val sharedPreferences: SharedPreferences = AppPref.instance.sharedPreferences
        if (!sharedPreferences.getBoolean("REMOVE_ADS_KEY", false)) {
            // The cast requires the process's Application to be BaseApplication; the id comes from
            // its seconds-based generateId.
            context.showNotification(
                channelId,
                (applicationContext as BaseApplication).generateId(),
                notificationTitle,
                notificationDescription,
                intent
            )
        }
        // Success is returned even when nothing was posted, so the periodic work is not retried.
        return Result.success()
    }
}
