/*
 * Robolectric tests of the headphone service, driven from the main screen. startServiceFromToggle
 * clicks the screen's toggle, hands the service the start and binder Android would, and waits
 * until an AudioRecord exists. Reads come from ShadowAudioRecord sources that sleep and fill bytes
 * with 7, and NativeAudioTrack counts started tracks, so tests can tell whether sound is captured,
 * played or written. Capture runs off the test thread, so tests poll with waitFor. Main-looper
 * work runs only when idle or idleFor is called.
 */
package com.evmerel.safehearing

import android.Manifest.permission.BLUETOOTH_CONNECT
import android.Manifest.permission.RECORD_AUDIO
import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationManager
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.ComponentName
import android.content.Intent
import android.media.AudioManager
import android.media.AudioRecord
import android.media.AudioTrack
import android.os.Looper
import android.view.View
import androidx.work.testing.WorkManagerTestInitHelper
import app.util.AppConstants
import com.common.module.storage.AppPref
import com.evmerel.safehearing.activities.HeadphoneSettingActivity
import com.evmerel.safehearing.activities.MainActivity
import com.evmerel.safehearing.service.AudioRecordForegroundService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowAudioTrack
import java.io.File
import java.time.Duration
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/** Host: the device's output rate (Robolectric answers 0) and a count of started tracks. */
@Implements(AudioTrack::class)
class NativeAudioTrack : ShadowAudioTrack() {
    /**
     * Counts each started track.
     */
    @Implementation fun native_start() { plays++ }
    companion object {
        /**
         * Volatile because it is bumped off the test thread and read by waitFor on the test
         * thread.
         */
        @Volatile var plays = 0
        @JvmStatic @Implementation fun native_get_output_sample_rate(stream: Int) = 48000
    }
}

/**
 * Audio source of the last AudioRecord created, or -1 until one is. It is written on the creating
 * thread, hence volatile.
 */
@Volatile var lastSource = -1
/**
 * Runs every task queued on the paused main looper; Robolectric runs them only when asked.
 */
fun idle() = shadowOf(Looper.getMainLooper()).idle()
fun click(v: View) { v.performClick(); idle() }
/**
 * Polls every 10 ms and fails the test once five seconds pass without done becoming true.
 */
fun waitFor(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 5000
    while (!done()) { assertTrue(System.currentTimeMillis() < end); Thread.sleep(10) }
}

/** MainActivity's toggle starts and binds the service; the host does Android's part. */
fun startServiceFromToggle(): Pair<ActivityController<MainActivity>, ServiceController<AudioRecordForegroundService>> {
    val app = RuntimeEnvironment.getApplication()
    WorkManagerTestInitHelper.initializeTestWorkManager(app)
    shadowOf(app).grantPermissions(RECORD_AUDIO, BLUETOOTH_CONNECT)
    NativeAudioTrack.plays = 0
    // Every AudioRecord created afterwards stores its source in lastSource. Each read then takes
    // 20 ms and fills the whole requested size with 7.
    ShadowAudioRecord.setSourceProvider { record: AudioRecord ->
        lastSource = record.audioSource
        object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(data: ByteArray, off: Int, size: Int, blocking: Boolean): Int {
                Thread.sleep(20); data.fill(7, off, off + size); return size
            }
        }
    }
    val main = Robolectric.buildActivity(MainActivity::class.java).setup()
    // The service is only created here; its start comes later, from the intent the toggle sends.
    val service = Robolectric.buildService(AudioRecordForegroundService::class.java).create()
    val name = ComponentName(app, AudioRecordForegroundService::class.java)
    // Binding to the service's component name now connects to this service's binder.
    shadowOf(app).setComponentNameAndServiceForBindService(name, service.get().onBind(null))
    // Reset after the screen's setup, so the wait below only sees a record made after the toggle.
    lastSource = -1
    click(main.get().binding.includeMain.ivHeadphoneServiceEnableDisable)
    assertEquals(name, shadowOf(app).nextStartedService.component)
    // Delivers the start the toggle asked for, with start id 1.
    service.startCommand(0, 1)
    idle()
    // Reports the service as running to ActivityManager queries.
    shadowOf(app.getSystemService(ActivityManager::class.java))
        .setServices(listOf(ActivityManager.RunningServiceInfo().apply { this.service = name }))
    // Returns once a new AudioRecord has been created.
    waitFor { lastSource != -1 }
    return main to service
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [NativeAudioTrack::class])
class HeadphoneServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
    private var started: Pair<ActivityController<MainActivity>, ServiceController<AudioRecordForegroundService>>? = null

    /**
     * Destroys the screen and service that a test started, so neither outlives that test.
     */
    @After
    fun stop() { started?.run { first.destroy(); second.destroy() } }

    @Test
    fun toggleRunsServiceThatPlaysLiveRecordsAndStops() {
        started = startServiceFromToggle()
        val main = started!!.first.get()
        val service = started!!.second.get()
        val ui = main.binding.includeMain
        // While the service runs, the toggle shows the play drawable and the enabled flag is
        // saved.
        assertEquals(R.drawable.drawble_toggle_play, shadowOf(ui.ivHeadphoneServiceEnableDisable.drawable).createdFromResId)
        assertTrue(AppPref.instance.getValue(AppPref.IS_SERVICE_ENABLED, false))
        // The service is in the foreground with an ongoing notification and has the main screen as
        // its listener.
        assertTrue(shadowOf(service).lastForegroundNotification.flags and Notification.FLAG_ONGOING_EVENT != 0)
        assertSame(main, service.listener)
        // Captured but not played without a headset; plugging one restarts the loop, which plays live.
        assertEquals(0, NativeAudioTrack.plays)
        app.sendBroadcast(Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1))
        idle()
        // Plugging a headset yields exactly one started track.
        waitFor { NativeAudioTrack.plays == 1 }

        click(ui.btnRecordingPlayStop)
        // Starting a recording puts a single stop action on notification 3921.
        assertEquals(app.getString(R.string.stop_rec), notifications.getNotification(3921).actions.single().title)
        // The counter reads 1 as soon as recording starts, and 2.1 s of looper time adds two
        // ticks, giving 3 and "00:03".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100))
        assertEquals(3, service.elapsed)
        assertEquals("00:03", ui.btnRecordingPlayStop.text.toString())
        val raw = File(AppConstants.tempFilePath)
        // Captured bytes go to the temp file while recording runs.
        waitFor { raw.length() > 0 }

        click(ui.btnRecordingPlayStop)
        val wav = File(raw.parentFile, AppConstants.outputFileName)
        // The output name is 14 digits plus .aac and begins with the temp file's base name.
        assertTrue(wav.name.matches(Regex("\\d{14}\\.aac")) && wav.name.startsWith(raw.nameWithoutExtension))
        // Stopping writes the output file and deletes the temp file, removes the recording
        // notification and resets the button's counter.
        assertTrue(wav.length() > 44 && !raw.exists())
        assertNull(notifications.getNotification(3921))
        assertEquals("00:00", ui.btnRecordingPlayStop.text.toString())

        click(ui.ivHeadphoneServiceEnableDisable)
        // Turning the toggle off stops the service and unbinds the one connection made at start.
        assertEquals(service.javaClass.name, shadowOf(app).nextStoppedService.component!!.className)
        assertEquals(1, shadowOf(app).unboundServiceConnections.size)
        assertEquals(R.drawable.drawble_toggle_stop, shadowOf(ui.ivHeadphoneServiceEnableDisable.drawable).createdFromResId)
        assertFalse(AppPref.instance.getValue(AppPref.IS_SERVICE_ENABLED, true))
    }

    @Test
    fun notificationStopActionWritesWavAndResetsMainButton() {
        started = startServiceFromToggle()
        val ui = started!!.first.get().binding.includeMain
        click(ui.btnRecordingPlayStop)
        val raw = File(AppConstants.tempFilePath)
        waitFor { raw.length() > 0 }
        // The counter reads 1 right after recording starts, before any looper time passes.
        assertEquals("00:01", ui.btnRecordingPlayStop.text.toString())

        // Sending the action's PendingIntent does what a tap on the notification's stop button
        // does.
        notifications.getNotification(3921).actions.single().actionIntent.send()
        idle()
        // A stop from the notification ends like the screen's button does. The output is written,
        // the temp file is gone, the notification is removed, the button returns to 00:00 with the
        // play icon on top, and the service's counter is 0.
        assertTrue(File(raw.parentFile, AppConstants.outputFileName).length() > 44 && !raw.exists())
        assertNull(notifications.getNotification(3921))
        assertEquals("00:00", ui.btnRecordingPlayStop.text.toString())
        assertEquals(R.drawable.drawble_play, shadowOf(ui.btnRecordingPlayStop.compoundDrawables[1]).createdFromResId)
        assertEquals(0, started!!.second.get().elapsed)
    }

    @Test
    fun headsetReceiverStoresStateAndTellsTheScreens() {
        // Opens the main screen and, from its settings icon, the headphone settings screen, so
        // each event can be checked on both.
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        shadowOf(app).grantPermissions(RECORD_AUDIO, BLUETOOTH_CONNECT)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        click(main.binding.includeMain.ivHeadphoneSetting)
        val screen = Robolectric.buildActivity(HeadphoneSettingActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val adapter = app.getSystemService(BluetoothManager::class.java).adapter
        val device = adapter.getRemoteDevice("00:11:22:33:44:55")
        shadowOf(device).setName("Buds")
        val message = main.binding.includeMain.tvConnectHeadphone
        // Records the first message visibility seen for each connected state; later events of the
        // same state must show the same visibility.
        val shown = mutableMapOf<Boolean, Int>()
        fun send(intent: Intent, connected: Boolean, name: String, status: Int) {
            app.sendBroadcast(intent)
            idle()
            // The default is the opposite of the expected value, so a missing key fails the check.
            assertEquals(connected, AppPref.instance.getValue("isHeadphoneConnected", !connected))
            assertEquals(name, screen.binding.tvHeadphoneName.text.toString())
            assertEquals(app.getString(status), screen.binding.tvHeadphoneStatus.text.toString())
            assertEquals(shown.getOrPut(connected) { message.visibility }, message.visibility)
        }
        val own = app.getString(R.string.your_headphone)
        val plug = Intent(Intent.ACTION_HEADSET_PLUG)
        send(Intent(plug).putExtra("state", 1), true, own, R.string.connected)
        send(Intent(plug).putExtra("state", 0), false, own, R.string.disconnected)
        // A plugged and an unplugged headset must show the message differently.
        assertNotEquals(shown[true], shown[false])
        shadowOf(adapter).setEnabled(true)
        shadowOf(adapter).setProfileConnectionState(BluetoothProfile.HEADSET, BluetoothProfile.STATE_CONNECTED)
        // With a Bluetooth headset connected, unplugging the wire still counts as connected, under
        // the wired headset's name.
        send(Intent(plug).putExtra("state", 0), true, own, R.string.connected)
        val acl = { action: String -> Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, device) }
        // Bluetooth events name the device and use the Bluetooth status texts.
        send(acl(BluetoothDevice.ACTION_ACL_DISCONNECTED), false, "Buds", R.string.bluetooth_disconnected)
        send(acl(BluetoothDevice.ACTION_ACL_CONNECTED), true, "Buds", R.string.bluetooth_connected)
        // A Bluetooth state change with no wired headset reports disconnected and clears the name.
        send(Intent(BluetoothAdapter.ACTION_STATE_CHANGED), false, "", R.string.bluetooth_disconnected)
        // A wired headset still plugged in stays connected when Bluetooth goes or is switched on.
        app.getSystemService(AudioManager::class.java).isWiredHeadsetOn = true
        send(acl(BluetoothDevice.ACTION_ACL_DISCONNECTED), true, own, R.string.connected)
        send(Intent(BluetoothAdapter.ACTION_STATE_CHANGED), true, own, R.string.connected)
    }

    @Test
    fun headsetChangeAndSecondStartKeepOneLoopThatKeepsOnlyBytesRead() {
        started = startServiceFromToggle()
        // Threads that called read; a single capture loop leaves exactly one of them.
        val readers = ConcurrentHashMap.newKeySet<Thread>()
        val result = AtomicInteger()
        // Each read fills and returns a quarter of the buffer, or the error code once result is set.
        ShadowAudioRecord.setSourceProvider {
            object : ShadowAudioRecord.AudioRecordSource {
                override fun readInByteArray(data: ByteArray, off: Int, size: Int, blocking: Boolean): Int {
                    readers.add(Thread.currentThread()); Thread.sleep(20); data.fill(7, off, off + size / 4)
                    return if (result.get() < 0) result.get() else size / 4
                }
            }
        }
        // A headset plug and a second start command both arrive while capturing. After 300 ms to
        // settle, only one thread may still read during the next 300 ms.
        app.sendBroadcast(Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1))
        idle()
        started!!.second.startCommand(0, 2)
        Thread.sleep(300)
        readers.clear()
        Thread.sleep(300)
        assertEquals(1, readers.size)

        click(started!!.first.get().binding.includeMain.btnRecordingPlayStop)
        val raw = File(AppConstants.tempFilePath)
        waitFor { raw.length() > 0 }
        // Each read fills only its first quarter with 7 and reports that size, so an all-7 file
        // shows that only the reported bytes were written.
        assertTrue(raw.readBytes().all { it == 7.toByte() })
        // A negative read result must end the loop. After 100 ms to react, 200 ms pass with no
        // read and no growth of the file.
        result.set(AudioRecord.ERROR_INVALID_OPERATION)
        Thread.sleep(100)
        readers.clear()
        val length = raw.length()
        Thread.sleep(200)
        assertTrue(readers.isEmpty() && raw.length() == length)
    }

    @Test
    fun destroyedMainScreenStopsItsTimer() {
        val (main, service) = startServiceFromToggle()
        val button = main.get().binding.includeMain.btnRecordingPlayStop
        click(button)
        // Destroying the screen while recording must stop its timer: three seconds of looper time
        // leave the button text unchanged.
        main.pause().stop().destroy()
        val shown = button.text.toString()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(shown, button.text.toString())
        // Destroyed by hand because started stays null in this test, so the @After method skips
        // it.
        service.destroy()
    }
}
