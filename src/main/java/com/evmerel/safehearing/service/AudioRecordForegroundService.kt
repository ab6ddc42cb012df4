package com.evmerel.safehearing.service

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ServiceInfo
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioRecord
import android.media.AudioTrack
import android.media.MediaRecorder
import android.os.Binder
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.common.module.storage.AppPref
import com.evmerel.safehearing.R
import com.evmerel.safehearing.reciver.BluetoothHeadsetReceiver
import com.evmerel.safehearing.reciver.MyBroadcastReceiver
import listeners.HeadsetListener
import listeners.RecordingListener
import app.util.AppConstants
import app.util.getSplashIntent
import app.util.isBluetoothHeadsetConnected
import app.util.pcmToWav
import utils.PermissionHelper
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlin.coroutines.coroutineContext

/**
 * AudioRecordForegroundService handles real-time audio capture and (optionally)
 * recording to disk for the SafeHearing application. It also routes the captured
 * audio back into the audio output so that the sound can be heard live.
 *
 * It runs as a foreground service and interacts with the system’s audio stack.
 */
class AudioRecordForegroundService : Service() {
    private var recordFile: FileOutputStream? = null


    // Audio settings
    private var audioRecord: AudioRecord? = null // Captures microphone audio
    private var audioTrack: AudioTrack? = null   // Plays back audio (for headset monitoring)
    private var sampleRate = 0
    private var recordSeconds = 0
    /** Elapsed recording time in seconds (resets when recording stops). */
    var elapsed = 0
    private var bluetoothReceiver: BluetoothHeadsetReceiver? = null


    // State flags
    private var isRecording = false


    // Scheduler tasks
    private var timerRunnable: Runnable? = null

    // Callback interface for recording progress/status
    var listener: RecordingListener? = null

    // Notification configs
    private val notificationId = 3921
    private val channelId = "ForegroundServiceChannel"
    private var foregroundId = 1

    // Handler to schedule periodic tasks (timer, recordings)
    private var handler = Handler(Looper.getMainLooper())

    /** Permissions required depending on Android version. */
    private var permissions: Array<String> = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH_CONNECT)
    } else {
        arrayOf(Manifest.permission.RECORD_AUDIO)
    }

    /** Binder for bound clients */
    private val binder = LocalBinder()


    override fun onBind(intent: Intent?): IBinder? {
        return binder
    }
    inner class LocalBinder : Binder() {
        fun getService(): AudioRecordForegroundService = this@AudioRecordForegroundService
    }

    companion object {
        /** Singleton instance for external controls. */
        private var instance: AudioRecordForegroundService? = null
        fun getService(): AudioRecordForegroundService? = instance

        // Receiver action string for stopping recording from notification
        const val stopRecordingAction = "ACTION_STOP_RECORDING"
    }

    private var recordingJob: Job? = null
    // One coroutine at a time: a new loop starts only after the cancelled one has left its loop.
    @OptIn(kotlinx.coroutines.ExperimentalCoroutinesApi::class)
    private val loopScope = CoroutineScope(Dispatchers.IO.limitedParallelism(1))


    /**
     * Restarts recording in a background coroutine.
     *
     * Called when the headset state changes and on each start command.
     */
    @Synchronized
    fun restartRecording() {
        // Each call cancels the running loop and replaces recordingJob. The old session is
        // released on the IO thread once its loop has ended, before the new loop starts.
        recordingJob?.cancel()
        recordingJob = loopScope.launch {
            releaseResources() // stop current audio session
            startRecordingLoop() // start a new one
        }
    }

    /**
     * Releases Android audio resources to prevent leaks.
     */
    private fun releaseResources() {
        // flush drops queued, unplayed audio before the track is released.
        audioTrack?.let {
            it.flush()
            it.release()
        }
        audioRecord?.release()
    }

    /**
     * Creates a NotificationChannel required on Android O+ for foreground services.
     */
    private fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val serviceChannel = NotificationChannel(
                channelId,
                "Foreground Service Channel",
                NotificationManager.IMPORTANCE_LOW
            )
            val manager = getSystemService(NotificationManager::class.java)
            // Low importance with no vibration or badge keeps the ongoing service notification
            // quiet; private visibility hides its content on the lock screen.
            serviceChannel.enableVibration(false)
            serviceChannel.setShowBadge(false)
            serviceChannel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
            manager.createNotificationChannel(serviceChannel)
        }
    }

    /**
     * Generates the recording file name and path.
     *
     * Format: yyyyMMddHHmmss followed by the extension from resources.
     */
    private fun createRecordingFile() {
        val timestamp = SimpleDateFormat("yyyyMMddHHmmss").format(Date())
        val appFolder = getExternalFilesDir(null)
        // The raw file and the converted file share the same timestamp stem in the app's external
        // files folder. Second resolution means two starts in the same second reuse one name, and
        // FileOutputStream truncates it.
        AppConstants.tempFilePath = File(
            appFolder,
            timestamp + applicationContext.getString(R.string.dot_acc)
        ).absolutePath
        AppConstants.outputFileName = timestamp + applicationContext.getString(R.string.dot_aac)
    }

    /**
     * Shows or updates the “recording in progress” notification.
     */
    private fun showRecordingNotification() {
        val notificationIntent: Intent = getSplashIntent()
        val pendingIntent = PendingIntent.getActivity(
            this, 0, notificationIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // This notification uses notificationId, not foregroundId, so cancelling it in stopCapture
        // leaves the foreground notification in place.
        if (isRecording) {
            // A broadcast receiver to stop recording
            val stopIntent = Intent(this, MyBroadcastReceiver::class.java)
            // The package-prefixed action must match what MyBroadcastReceiver checks for.
            stopIntent.action = packageName + "." + stopRecordingAction
            // From S onward a mutability flag is required; earlier versions use FLAG_ONE_SHOT
            // instead.
            val stopPendingIntent = PendingIntent.getBroadcast(
                this, 0, stopIntent,
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_ONE_SHOT
            )

            val notification = NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(pendingIntent)
                .setContentTitle(getString(R.string.recording_surrounding_sound))
                .setOngoing(true)
                .setColor(
                    ContextCompat.getColor(
                        this,
                        R.color.red
                    )
                )
                .addAction(R.drawable.ic_pause, getString(R.string.stop_rec), stopPendingIntent)
                .setOnlyAlertOnce(true)
                .build()

            val manager = getSystemService(NotificationManager::class.java)
            manager.notify(notificationId, notification)
        }
    }

    /**
     * Registers a Bluetooth headset receiver to detect state changes
     * and restart the audio loop when the headset state changes.
     */
    private fun registerHeadsetReceiver() {
        // Without all permissions the receiver is not registered, so headset changes do not
        // restart the loop.
        if (!PermissionHelper.hasPermissions(this, permissions)) {
            return
        }
        // Prevents double registration when onStartCommand runs more than once.
        if (bluetoothReceiver != null) {
            return
        }

        bluetoothReceiver = BluetoothHeadsetReceiver()
        val filter = IntentFilter().apply {
            addAction(Intent.ACTION_HEADSET_PLUG)
            addAction(BluetoothDevice.ACTION_ACL_CONNECTED)
            addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)
            addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
            addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
            addAction(BluetoothDevice.ACTION_FOUND)
        }
        registerReceiver(bluetoothReceiver, filter)
        bluetoothReceiver?.setListener(object : HeadsetListener {
            override fun onHeadsetConnected() {
                restartRecording()
            }

            override fun onDeviceConnected(intent: Intent) {
                restartRecording()
            }

            override fun onDeviceDisconnected(intent: Intent) {
                restartRecording()
            }

            override fun onHeadsetDisconnected() {
                restartRecording()
            }
        })
    }

    /**
     * Begins looping audio input (recording from mic, monitoring in headphones).
     *
     * Runs inside a loop until the track is released, restartRecording cancels it, a read fails
     * or permissions are lost.
     */
    private suspend fun startRecordingLoop() {
        if (!PermissionHelper.hasPermission(this, Manifest.permission.RECORD_AUDIO)) {
            return
        }
        // Used as the buffer size in bytes for both AudioRecord and AudioTrack and passed to
        // pcmToWav, while both streams run at a fixed 48000 Hz.
        sampleRate = AudioTrack.getNativeOutputSampleRate(AudioManager.STREAM_VOICE_CALL)
        val whichMic =
            AppPref.instance.getValue("keyVoiceRecognise", 1)
        val isFilterNoise =
            AppPref.instance.getValue(
                "keyFilterNoiseVoiceRecognise",
                false
            )
        // The noise-filter preference overrides the mic choice. Values 0 to 4 pick a source; any
        // other value, like the default 1, uses MIC.
        var audioSource: Int = if (isFilterNoise) {
            MediaRecorder.AudioSource.UNPROCESSED
        } else {
            when (whichMic) {
                0 -> MediaRecorder.AudioSource.DEFAULT
                1 -> MediaRecorder.AudioSource.MIC
                2 -> MediaRecorder.AudioSource.VOICE_RECOGNITION
                3 -> MediaRecorder.AudioSource.VOICE_COMMUNICATION
                4 -> MediaRecorder.AudioSource.CAMCORDER
                else -> MediaRecorder.AudioSource.MIC
            }
        }
        audioRecord = AudioRecord(
            audioSource, 48000,
            AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, sampleRate
        )

        audioTrack = AudioTrack(
            AudioManager.STREAM_MUSIC,
            48000, // Sample rate in Hz
            AudioFormat.CHANNEL_OUT_MONO, // Mono channel
            AudioFormat.ENCODING_PCM_16BIT, // 16-bit PCM encoding
            sampleRate,
            AudioTrack.MODE_STREAM
        )
        // Start failures are only logged, so the loop below still runs.
        try {
            audioRecord?.startRecording()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Live monitoring starts only for a wired headset (stored flag) or a connected Bluetooth
        // headset.
        if ((AppPref.instance
                .getValue("isHeadphoneConnected", false)) || isBluetoothHeadsetConnected()
        ) {
            try {
                audioTrack?.play()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // One buffer of sampleRate bytes per pass. With a native rate of 48000 that is 48000
        // bytes, or 24000 16-bit mono samples, about half a second at 48 kHz.
        val audioData = ByteArray(sampleRate)
        // The loop ends when restartRecording cancels it, or on getState: releaseResources never
        // nulls audioTrack, and a released track reports STATE_UNINITIALIZED. On S and above,
        // losing BLUETOOTH_CONNECT also ends the loop, because permissions includes it.
        while (coroutineContext.isActive && audioTrack != null && audioTrack!!.getState() == AudioTrack.STATE_INITIALIZED && PermissionHelper.hasPermissions(
                this,
                permissions
            )
        ) {
            try {
                // Only the bytes read are used. A negative count is an error code: the recorder
                // is unusable, so the loop ends until the next restart.
                val read = audioRecord?.read(audioData, 0, audioData.size) ?: 0
                if (read < 0) break
                // play() runs only when a headset is reported, so without one the track stays
                // stopped and audio is still read and may be written to file.
                if (audioTrack?.playState != AudioTrack.PLAYSTATE_STOPPED) {
                    audioTrack?.write(audioData, 0, read)
                }
                if (isRecording && recordFile != null) {
                    try {
                        recordFile!!.write(audioData, 0, read)
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
            } catch (e: Exception) {
                // Ignored so that the loop keeps running
            }
        }
    }

    /**
     * Starts a one-second timer updating recording duration.
     */
    private fun startTimer() {
        timerRunnable = object : Runnable {
            override fun run() {
                recordSeconds++
                elapsed = recordSeconds
                handler.postDelayed(this, 1000)
            }
        }
        // The first tick runs at once, so recordSeconds is 1 right after start. Each tick reposts
        // itself every 1000 ms until stopCapture removes it.
        handler.postDelayed(timerRunnable!!, 0)
    }

    /**
     * Starts foreground notification (Android-specific).
     */
    private fun startForegroundNotification() {
        //Create the notification channel
        createNotificationChannel()
        val notificationIntent: Intent = getSplashIntent()
        val pendingIntent = PendingIntent.getActivity(
            this,
            0,
            notificationIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val notification: Notification =
            NotificationCompat.Builder(this, channelId).setSmallIcon(R.mipmap.ic_launcher)
                .setVibrate(longArrayOf(0L)).setContentIntent(pendingIntent)
                .setCategory(Notification.CATEGORY_SERVICE)
                .setPriority(NotificationCompat.PRIORITY_LOW).setOngoing(true).setShowWhen(false)
                .setOnlyAlertOnce(true).build()

        //Start the service with the notification
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // From R onward the microphone service type is passed so capture keeps working as a
            // foreground service.
            startForeground(foregroundId, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE)
        }else {
            startForeground(foregroundId, notification)
        }
    }





    override fun onCreate() {
        super.onCreate()
        // getService returns this only between onCreate and onDestroy; otherwise it returns null.
        instance = this
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Below O the service never calls startForeground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundNotification()
        }
        CoroutineScope(Dispatchers.IO).launch {
            registerHeadsetReceiver()
            restartRecording()
        }
        // START_STICKY lets the system recreate the service with a null intent, which is fine
        // because the intent is not read.
        return START_STICKY
    }

    override fun onUnbind(intent: Intent?): Boolean {
        return super.onUnbind(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        listener = null
        instance = null
        try {
            // unregisterReceiver throws if the receiver was never registered, which happens when
            // permissions were missing.
            unregisterReceiver(bluetoothReceiver)
        } catch (e: Exception) {
        }
        if (isRecording) {
            stopCapture(false)
        }
        recordingJob?.cancel()
        releaseResources()
        stopSelf()
        stopForeground(true)
    }


    /**
     * Starts saving recorded audio to a file.
     */
    fun startCapture() {
        createRecordingFile()
        recordFile = FileOutputStream(AppConstants.tempFilePath)
        isRecording = true
        startTimer()
        showRecordingNotification()
    }

    /**
     * Stops recording, converts the captured audio and closes the file.
     */
    fun stopCapture(isNotifyCall: Boolean) {
        // Repeated calls while not recording do nothing.
        if (!isRecording) {
            return
        }

        // The timer is stopped and counters reset before conversion, so elapsed reads 0 from here
        // on.
        timerRunnable?.let { handler.removeCallbacks(it) }
        recordSeconds = 0
        elapsed = 0
        isRecording = false
        AppPref.instance.setValue("isRecordingOnService", false)
        val manager = getSystemService(NotificationManager::class.java)
        manager.cancel(notificationId)
        // Passing true skips the listener callback.
        if (!isNotifyCall) {
            listener?.onRecordingStopped()
        }
        // The WAV is written beside the raw file under outputFileName.
        val file = File(File(AppConstants.tempFilePath).parentFile, AppConstants.outputFileName)
        pcmToWav(AppConstants.tempFilePath, file.absolutePath, sampleRate)
        recordFile?.close()
    }

}
