/*
 * Checks recording from the main screen. The record button captures through ShadowAudioRecord,
 * plays the audio through ShadowAudioTrack and writes the raw bytes to a timestamped file.
 * Stopping converts that file to a WAV beside it and deletes the raw file. A source provider fills
 * every read with a known byte pattern and can park the capture thread on gate, so the raw file
 * can be read once it has stopped growing. The other tests check that pcmToWav writes full
 * four-byte sizes, and walk through the permission-denial dialog, the repeat request and the app
 * settings screen.
 */
package com.evmerel.safehearing

import android.Manifest.permission.BLUETOOTH_CONNECT
import android.Manifest.permission.RECORD_AUDIO
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaRecorder.AudioSource
import android.os.Looper
import android.provider.Settings
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.work.testing.WorkManagerTestInitHelper
import app.util.AppConstants
import app.util.pcmToWav
import com.common.module.storage.AppPref
import com.evmerel.safehearing.activities.MainActivity
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import java.io.*
import java.nio.*
import java.util.concurrent.*
import java.util.concurrent.atomic.*

@RunWith(RobolectricTestRunner::class)
class RecordTest {
    private val app = RuntimeEnvironment.getApplication()
    // Starts with no permits, so a parked read blocks on it; releaseCapture hands out 100 permits
    // so no capture thread stays blocked after the test.
    private val gate = Semaphore(0)

    @After
    fun releaseCapture() {
        // Removes the provider so the next test's recorder does not read this test's pattern.
        ShadowAudioRecord.clearSource()
        gate.release(100)
    }

    private fun mainScreen(): MainActivity {
        // Initialised first because MainActivity enqueues work when it is created.
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    // Checks the header of a 48 kHz mono 16-bit WAV with dataLen data bytes; returns the data.
    private fun wavData(wav: File, dataLen: Int): ByteArray {
        val bytes = wav.readBytes()
        val h = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)
        assertEquals("RIFF WAVEfmt  data", String(bytes, 0, 4) + " " + String(bytes, 8, 8) + " " + String(bytes, 36, 4))
        // For dataLen 100 the expected values are: RIFF size 136, fmt size 16, format 1, one
        // channel, 48000 Hz, byte rate 96000 (48000 × 1 × 2), block align 2, 16 bits, data size
        // 100 and file size 144.
        assertEquals(listOf(36 + dataLen, 16, 1, 1, 48000, 96000, 2, 16, dataLen, 44 + dataLen),
            listOf(h.getInt(4), h.getInt(16), h.getShort(20).toInt(), h.getShort(22).toInt(), h.getInt(24), h.getInt(28),
                h.getShort(32).toInt(), h.getShort(34).toInt(), h.getInt(40), bytes.size))
        // The header is 44 bytes long; everything after it is sample data.
        return bytes.copyOfRange(44, bytes.size)
    }

    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        // Polls every 10 ms for up to ten seconds. On timeout it returns quietly and the next
        // assertion reports the failure.
        while (!condition() && System.currentTimeMillis() < deadline) Thread.sleep(10)
    }

    @Test
    fun recordButtonCapturesLiveAndStopWritesWavBesideRawFile() {
        shadowOf(app).grantPermissions(RECORD_AUDIO, BLUETOOTH_CONNECT)
        // The stored source 3 ends up as VOICE_COMMUNICATION, as the later assertion checks.
        AppPref.instance.setValue("keyVoiceRecognise", 3)
        val source = AtomicInteger(-1)
        val played = AtomicInteger()
        val hold = AtomicBoolean()
        val parked = CountDownLatch(1)
        ShadowAudioTrack.addAudioDataListener { _, data, _ -> played.addAndGet(data.size) }
        // The microphone: i % 251 at offset i of each read; once on hold, it parks in read.
        ShadowAudioRecord.setSourceProvider { record ->
            source.set(record.audioSource)
            object : ShadowAudioRecord.AudioRecordSource {
                override fun readInByteArray(b: ByteArray, off: Int, n: Int, blocking: Boolean): Int {
                    // Reads that are not on hold sleep 2 ms to pace capture. Once hold is set, the
                    // next read signals parked and blocks, so nothing more reaches the raw file.
                    if (hold.get()) parked.countDown().also { gate.acquire() } else Thread.sleep(2)
                    for (i in 0 until n) b[off + i] = (i % 251).toByte()
                    return n
                }
            }
        }
        val main = mainScreen()
        val button = main.binding.includeMain.btnRecordingPlayStop
        val status = main.binding.includeMain.tvStatusMessage
        button.performClick()
        assertEquals(app.getString(R.string.start_recording), status.text)
        shadowOf(Looper.getMainLooper()).idle()
        // Idling runs the queued timer update, which puts 00:01 on the button.
        assertEquals("00:01", button.text)
        val raw = File(AppConstants.tempFilePath)
        assertEquals(app.getExternalFilesDir(null), raw.parentFile)
        // Fourteen digits followed by .acc; the WAV keeps the same fourteen characters and uses
        // .aac.
        assertTrue(raw.name.matches(Regex("\\d{14}\\.acc")))
        waitFor { raw.length() > 0 && played.get() > 0 }
        hold.set(true)
        // With the capture thread parked inside a read, captured holds every byte that was
        // written.
        assertTrue(parked.await(10, TimeUnit.SECONDS))
        val captured = raw.readBytes()

        button.performClick()
        // The WAV's data must equal the raw bytes exactly, under a header sized for them.
        assertArrayEquals(captured, wavData(File(raw.parentFile, raw.name.take(14) + ".aac"), captured.size))
        // 24000: the host's minimum buffer for 48 kHz mono 16-bit, the size of each read and write
        assertTrue(played.get() > 0 && captured.isNotEmpty() && captured.withIndex().all { (k, v) -> v == (k % 24000 % 251).toByte() })
        assertFalse(raw.exists())
        assertEquals(app.getString(R.string.time_show), button.text)
        assertEquals(app.getString(R.string.stop_recording), status.text)
        assertEquals(AudioSource.VOICE_COMMUNICATION, source.get())
        // The stored noise filter overrides the stored source.
        AppPref.instance.setValue("keyFilterNoiseVoiceRecognise", true)
        button.performClick()
        // The source is recorded when the recorder is built, which can happen after performClick
        // returns, so the test polls for it.
        waitFor { source.get() == AudioSource.UNPROCESSED }
        assertEquals(AudioSource.UNPROCESSED, source.get())
        // Stops the second recording so its capture does not run past the test.
        button.performClick()
    }

    @Test
    fun pcmToWavHeaderCarriesAllFourBytesOfTheSizes() {
        val raw = File(app.filesDir, "t.acc")
        // setLength makes a file of 0x01020304 bytes without writing data, so each of the four
        // bytes of every size field is different and gets checked.
        RandomAccessFile(raw, "rw").use { it.setLength(0x01020304) }
        val wav = File(app.filesDir, "t.aac")
        pcmToWav(raw.path, wav.path, 4096)
        wavData(wav, 0x01020304)
    }

    @Test
    fun deniedPermissionShowsRationaleThenAsksAgainOrOpensAppSettings() {
        val main = mainScreen()
        val shadow = shadowOf(main)
        // Denies the next permission request as the system would (the first is the notification one).
        fun denyNextRequest(): Array<String> {
            val request = shadow.nextStartedActivityForResult.intent
            val names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)!!
            shadow.receiveResult(request, Activity.RESULT_OK, Intent(request)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, IntArray(names.size) { PackageManager.PERMISSION_DENIED }))
            return names
        }
        // Denies the notification permission request that the screen made when it opened.
        denyNextRequest()
        fun pressOkAfterDenial(systemWillAsk: Boolean) {
            // With a rationale allowed, OK asks for RECORD_AUDIO again; without one, OK opens the
            // app details settings.
            shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(RECORD_AUDIO, systemWillAsk)
            assertTrue(RECORD_AUDIO in denyNextRequest())
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            assertEquals(app.getString(R.string.permission_msg), dialog.findViewById<TextView>(android.R.id.message)!!.text)
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        main.binding.includeMain.btnRecordingPlayStop.performClick()
        pressOkAfterDenial(true)
        pressOkAfterDenial(false)
        val settings = shadow.nextStartedActivityForResult.intent
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:" + app.packageName, settings.dataString)
        // Coming back from settings with a cancel still leads to another RECORD_AUDIO request.
        shadow.receiveResult(settings, Activity.RESULT_CANCELED, null)
        assertTrue(RECORD_AUDIO in denyNextRequest())
    }
}
