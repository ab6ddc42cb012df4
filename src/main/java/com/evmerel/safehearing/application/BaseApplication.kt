/*
 * Application subclass that, on creation, publishes itself as the shared instance, sets up
 * app-wide helpers and preferences, and observes the process lifecycle. When the whole process
 * stops, it marks ViewBindingActivity as in the background unless AppConstants says to skip that
 * check. It also hands out time-based ids used for notifications.
 */
package com.evmerel.safehearing.application

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import app.util.AppConstants
import com.common.module.storage.AppPref
import com.common.module.utils.setBaseWindowDimensions
import base.ViewBindingActivity
import appbase.AppSetup
import appbase.CoreApplication
import java.util.Date
import java.util.Random

/**
 * This is a custom Application class
 * Register it in manifest
 */
class BaseApplication : CoreApplication() ,LifecycleEventObserver {

    companion object {

        lateinit var instance: BaseApplication


        private var visible = true

        val isAppVisible: Boolean
            get() = visible
    }

    // Derives a notification id from the current time in seconds, falling back to a random one
    fun generateId(): Int {
        var notificationId: Int
        try {
            // Seconds since the epoch, reduced modulo Int.MAX_VALUE so the toInt call cannot wrap;
            // calls within the same second return the same id. The fallback range is 10 to 9008.
            notificationId = ((Date().time / 1000) % Integer.MAX_VALUE).toInt()
        } catch (e: Exception) {
            e.printStackTrace()
            notificationId = Random().nextInt(9999 - 1000) + 10
        }

        return notificationId
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        AppSetup.setup(this)
        AppPref.initialize(this)
        setBaseWindowDimensions(this)
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_STOP -> {

                if (!AppConstants.isBackgroundCheckSkipped()) {
                    ViewBindingActivity.setAppInBackground(true)

                }
            }
            else -> {}
        }
    }

}
