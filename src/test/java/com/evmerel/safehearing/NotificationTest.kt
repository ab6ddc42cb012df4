/*
 * Checks that notifications are posted from four places: the periodic work the main screen
 * schedules, push messages handled by FCMIntentService, the showNotification helper, and the
 * remove-ads start path, which also deletes the stored push token. posted reads the shadow
 * NotificationManager. assertPosted requires exactly one notification and checks its title, its
 * text and that tapping it opens SplashActivity.
 */
package com.evmerel.safehearing

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.content.SharedPreferences
import android.os.Looper
import androidx.work.NetworkType
import androidx.work.WorkManager
import androidx.work.testing.TestWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import app.util.showNotification
import com.common.module.storage.AppPref
import com.evmerel.safehearing.activities.*
import com.evmerel.safehearing.notification.push.service.FCMIntentService
import com.evmerel.safehearing.notification.workmanager.*
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import utils.NotificationUtils
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class NotificationTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each read returns the notifications posted up to that moment.
     */
    private val posted get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    /**
     * Pairs up the arguments as message data, so push("a", "1", "b", "2") sends {a=1, b=2}. An odd
     * trailing key leaves a one-element chunk, and it[1] throws.
     */
    private fun push(vararg data: String) = Robolectric.setupService(FCMIntentService::class.java).onMessageReceived(
        RemoteMessage.Builder("x@fcm.googleapis.com").setData(data.toList().chunked(2).associate { it[0] to it[1] }).build())

    private fun assertPosted(title: String, text: String): Notification = posted.single().also {
        assertEquals(title, it.extras.getString(Notification.EXTRA_TITLE))
        assertEquals(text, it.extras.getString(Notification.EXTRA_TEXT))
        assertEquals(SplashActivity::class.java.name, shadowOf(it.contentIntent).savedIntent.component!!.className)
    }

    @Test
    fun mainScreenSchedulesTwelveHourWorkThatPostsNotification() {
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        val driver = WorkManagerTestInitHelper.getTestDriver(app)!!
        val work = WorkManager.getInstance(app)
        val name = NotificationWorkManager::class.java.name
        // Each MainActivity launch enqueues a NotificationWorkStart item delayed by the configured
        // interval. Once its delay is marked met, the unique periodic work appears.
        fun startWork() {
            Robolectric.buildActivity(MainActivity::class.java).setup()
            // last() picks the newest start item, because the second launch adds another one with
            // the same tag.
            val start = work.getWorkInfosByTag(NotificationWorkStart::class.java.name).get().last()
            assertEquals(TimeUnit.MINUTES.toMillis(NotificationUtils.getIntervalMinutes()), start.initialDelayMillis)
            driver.setInitialDelayMet(start.id)
        }
        startWork()
        val periodic = work.getWorkInfosForUniqueWork(name).get().single()
        assertEquals(TimeUnit.HOURS.toMillis(12), periodic.periodicityInfo!!.repeatIntervalMillis)
        assertEquals(NetworkType.CONNECTED, periodic.constraints.requiredNetworkType)
        startWork() // KEEP: the same schedule stays
        assertEquals(periodic.id, work.getWorkInfosForUniqueWork(name).get().single().id)
        // Meeting the CONNECTED constraint runs the periodic worker, and it posts the app-name
        // notification.
        driver.setAllConstraintsMet(periodic.id)
        assertPosted(app.getString(R.string.app_name), app.getString(R.string.notification_description))
    }

    @Test
    fun pushWithNotificationPostsItOnPushChannelDataOnlyPostsNone() {
        push("k", "v")
        assertTrue(posted.isEmpty())
        push("gcm.n.e", "1", "gcm.n.title", "Title", "gcm.n.body", "Body")
        // Push notifications go on a channel whose id is the package name followed by PUSH.
        // Data-only messages post nothing.
        assertEquals(app.packageName + "PUSH", assertPosted("Title", "Body").channelId)
    }

    @Test
    fun eachNotificationOpensWithItsOwnExtras() {
        // Two notifications with different ids. Each content intent must keep its own extra n, so
        // the sorted values come back as 1 and 2.
        for (n in 1..2) app.showNotification("c", n, "t", "m", Intent(app, SplashActivity::class.java).putExtra("n", n))
        assertEquals(listOf(1, 2), posted.map { shadowOf(it.contentIntent).savedIntent.getIntExtra("n", 0) }.sorted())
    }

    @Test
    fun removeAdsKeyDeletesPushTokenAtStartAndPostsNoNotification() {
        // FirebaseMessaging's token store (a static, made with the host's first app)
        val store = ReflectionHelpers.getField<SharedPreferences>(ReflectionHelpers.getStaticField(FirebaseMessaging::class.java, "store"), "store")
        // The key the test plants a token under and then expects the splash start to remove.
        val key = "|T|" + app.getString(R.string.gcm_defaultSenderId) + "|*"
        store.edit().putString(key, "token").commit()
        AppPref.instance.setValue("REMOVE_ADS_KEY", true)
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        val deadline = System.currentTimeMillis() + 10_000
        // Token removal completes later, so the main looper is idled until the key disappears or
        // ten seconds pass.
        while (store.contains(key) && System.currentTimeMillis() < deadline) shadowOf(Looper.getMainLooper()).idle()
        assertFalse(store.contains(key))

        // Runs the worker synchronously on an inline executor. With REMOVE_ADS_KEY set, neither it
        // nor the following push posts anything.
        TestWorkerBuilder.from(app, NotificationWorkManager::class.java, Executor { it.run() }).build().doWork()
        push("gcm.n.e", "1", "gcm.n.title", "Title", "gcm.n.body", "Body")
        assertTrue(posted.isEmpty())
    }
}
