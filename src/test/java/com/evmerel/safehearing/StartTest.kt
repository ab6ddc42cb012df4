/*
 * Checks the app's launch path under Robolectric: the splash screen hands off to the main screen
 * and closes itself. The main screen is then built from that same intent and checked for a partly
 * coloured title and visible settings rows. Last, the test confirms that exactly one notification
 * work item, tagged with the worker's class name, is waiting in the queue.
 */
package com.evmerel.safehearing

import android.content.Intent
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import com.evmerel.safehearing.activities.MainActivity
import com.evmerel.safehearing.activities.SplashActivity
import com.evmerel.safehearing.notification.workmanager.NotificationWorkStart
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun launcherOpensMainScreenAndSchedulesNotificationWork() {
        val app = RuntimeEnvironment.getApplication()
        // The test WorkManager is set up before either activity is built, so work enqueued during
        // their setup goes into it.
        WorkManagerTestInitHelper.initializeTestWorkManager(app)

        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val next: Intent = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertTrue(splash.isFinishing)

        // Passing the captured intent starts the main screen exactly as the splash screen
        // requested it.
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        val title = main.binding.includeMain.tvAppTitle.text as Spanned
        assertEquals(app.getString(R.string.safe_headphone), title.toString())
        // single() fails the test if the title has no colour span or more than one.
        val span = title.getSpans(0, title.length, ForegroundColorSpan::class.java).single()
        assertEquals(5, title.getSpanStart(span))
        // Span ends are exclusive, so the colour covers the eight characters from index 5 through
        // 12.
        assertEquals(13, title.getSpanEnd(span))
        assertEquals(app.getColor(R.color.light_orange), span.foregroundColor)
        for (row in listOf(main.binding.llCheckUpdate, main.binding.llLicenses, main.binding.llPrivacy,
                main.binding.llRateApp, main.binding.llShareApp)) {
            assertEquals(View.VISIBLE, row.visibility)
        }

        val work = WorkManager.getInstance(app).getWorkInfosByTag(NotificationWorkStart::class.java.name).get()
        // single() also fails if the work was enqueued twice under this tag.
        assertEquals(WorkInfo.State.ENQUEUED, work.single().state)
    }
}
