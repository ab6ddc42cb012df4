/*
 * Runs the app's main screen: it switches a foreground recording service on and off, starts and
 * stops a microphone capture, and opens drawer items for purchases, rating, sharing, licenses and
 * privacy. Recording takes one of two paths. When the service is bound (isForegroundActive), start
 * and stop go to the service's startCapture and stopCapture. Otherwise the activity drives its own
 * AudioRecord/AudioTrack pair in an IO coroutine, writes raw PCM to a file and converts it with
 * pcmToWav on stop. Both paths share isRecording, elapsedSeconds and a one-second timer on the
 * main handler, which must stay in step with the record button's icon.
 */
package com.evmerel.safehearing.activities

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.graphics.Color
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioRecord
import android.media.AudioTrack
import android.media.MediaRecorder
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.provider.Settings
import android.util.TypedValue
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import databinding.ActivityMainBinding
import com.common.module.activity.PrivacyPolicyActivity
import com.common.module.storage.AppPref
import com.evmerel.safehearing.R
import com.evmerel.safehearing.customeview.MIDrawerView
import com.evmerel.safehearing.datalayers.serverad.OnAdLoaded
import com.evmerel.safehearing.notification.workmanager.NotificationWorkStart
import com.evmerel.safehearing.reciver.BluetoothHeadsetReceiver
import com.evmerel.safehearing.service.AudioRecordForegroundService
import com.module.activities.ExitActivity
import com.module.utils.showDialogBuyAdFree
import com.module.utils.showRateAppDialog
import listeners.ActionHandler
import listeners.RecordingListener
import listeners.HeadsetListener
import callbacks.AdCompleteListener
import app.util.ActivityHelper
import app.util.AppConstants
import app.util.createColoredText
import app.util.getForegroundService
import app.util.hasInternetConnection
import app.util.isAudioServiceRunning
import app.util.isBluetoothHeadsetConnected
import app.util.isForegroundActive
import app.util.isServiceRunning
import app.util.openPlayStore
import app.util.pcmToWav
import app.util.setForegroundActive
import app.util.setForegroundService
import app.util.shareApp
import app.util.showDialogForCheckUpdate
import app.util.showInfoDialog
import app.util.showLoadingDialog
import utils.PermissionHelper
import utils.NotificationUtils
import logging.LogHelper
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import base.ViewBindingActivity

/**
 * Implements several listener interfaces so that one instance can be handed as the callback target
 * to the headset receiver, the bound service and loadAd; getActionHandler returns this same
 * instance.
 */
class MainActivity : ViewBindingActivity<ActivityMainBinding>(ActivityMainBinding::inflate), ActionHandler,
    OnAdLoaded, View.OnClickListener, HeadsetListener, AdCompleteListener, RecordingListener {

    /**
     * Set when the launching intent carries the "comeFromDemo" extra; adLoad checks it before
     * redirecting to DemoActivity.
     */
    private var cameFromDemo = false

    override fun getActionHandler(): ActionHandler? = this

    /**
     * Remembers which button caused the last audio permission request, so
     * onRequestPermissionsResult and appSettingsLauncher retry the headphone-service toggle (true)
     * or the recording toggle (false).
     */
    private var headphoneRequested = false
    /**
     * True while a capture runs, either locally or on the service; toggleRecording reads it to
     * choose start or stop, and onPause saves it as "isRecordingOnService" for initHeadphoneUi to
     * read later.
     */
    private var isRecording = false
    /**
     * Minimum AudioRecord buffer for 48 kHz mono 16-bit, set in runRecordingLoop and reused as
     * read size, track buffer size and the value passed to pcmToWav.
     */
    private var bufferSize = 0
    /**
     * Local capture objects and raw output file, only used on the path where the service is not
     * bound; they are created by startRecording and runRecordingLoop and stopped, released and
     * closed by stopRecording.
     */
    private var audioRecord: AudioRecord? = null
    private var audioTrack: AudioTrack? = null
    private var outputStream: FileOutputStream? = null
    /**
     * Seconds shown on the record button; each timer tick adds one before drawing, so starting
     * from 0 the first tick shows 00:01.
     */
    private var elapsedSeconds = 0
    /**
     * Holds the pending timer callback so resetTimer and onDestroy can remove it from the handler.
     */
    private var timerRunnable: Runnable? = null

    private var headsetReceiver: BluetoothHeadsetReceiver? = null
    /**
     * From Android 12 (S) onward BLUETOOTH_CONNECT is needed alongside RECORD_AUDIO, so each audio
     * permission check here tests the whole array; older versions only ask for the microphone.
     */
    private var audioPermissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
        arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH_CONNECT)
    else
        arrayOf(Manifest.permission.RECORD_AUDIO)

    /**
     * Identifies the audio permission request in onRequestPermissionsResult and in
     * showPermissionRationale's decision to open the settings page.
     */
    private val recordingRequestCode = 200
    /**
     * Main-looper handler that runs the timer, so the button text is always updated on the UI
     * thread while capture runs on an IO thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val notificationPermissions = arrayOf(Manifest.permission.POST_NOTIFICATIONS)

    /**
     * Result of ExitActivity launched from onBackPressed; only exitResultCode closes the whole
     * task through finishAffinity, and any other result leaves this screen open.
     */
    private val exitLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            if (result.resultCode == AppConstants.exitResultCode) {
                setAdFlag(false)
                finishAffinity()
            }
        }

    /**
     * Return from the app details settings page opened by showPermissionRationale; whatever the
     * result, it retries the action the user asked for, and that action requests the permissions
     * again if they are still missing.
     */
    private val appSettingsLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            setAdFlag(false)
            if (headphoneRequested) {
                // Registering the receiver needs the audio permissions, so it is attempted again
                // here after the user comes back from settings.
                registerHeadsetReceiver()
                toggleHeadphoneService()
            } else {
                toggleRecording(false)
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }

    /**
     * Runs once from onCreate. registerHeadsetReceiver does nothing while the audio permissions
     * are missing, which is why the permission-result paths call it again.
     */
    private fun init() {
        cameFromDemo = intent.hasExtra("comeFromDemo")
        setUpDrawer()
        setClickListeners()
        setUpToolbar()
        scheduleNotificationWork()
        setupAds()
        checkPendingPurchase()
        initHeadphoneUi()
        registerHeadsetReceiver()
        requestNotificationPermission()
    }

    private fun setupAds() {
        loadInitialAd()
    }

    private fun loadInitialAd() {
        loadAd(this)
    }

    /**
     * POST_NOTIFICATIONS is a runtime permission only from Android 13 (TIRAMISU), so older
     * versions skip the request; onRequestPermissionsResult does not react to this request code.
     */
    private fun requestNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            !PermissionHelper.hasPermissions(this, notificationPermissions)
        ) {
            PermissionHelper.requestPermissions(this, notificationPermissions, 5415)
        }
    }

    /**
     * Shows a loading dialog while the "IS_PURCHASE_PENDING" preference is true; onComplete runs
     * this check again.
     */
    private fun checkPendingPurchase() {
        val isPurchasePending = AppPref.instance.sharedPreferences.getBoolean("IS_PURCHASE_PENDING", false)
        if (isPurchasePending)
            showLoadingDialog()
    }

    /**
     * Colors the app title and, when the service is already running, restores its toggle icon and,
     * if the saved flag says so, the recording state, for example after the activity is recreated.
     */
    private fun initHeadphoneUi() {
        // The color resource is turned into hex text, prefixed with the has_tag string and parsed
        // back into a color int for createColoredText.
        val colorString = resources.getString(R.string.has_tag) + Integer.toHexString(ContextCompat.getColor(this, R.color.light_orange))
        val colorInt = Color.parseColor(colorString)
        binding.includeMain.tvAppTitle.text = createColoredText(resources.getString(R.string.safe_headphone), colorInt, 5, 13)

        if (isAudioServiceRunning(AudioRecordForegroundService::class.java, this)) {
            binding.includeMain.ivHeadphoneServiceEnableDisable.setImageResource(R.drawable.drawble_toggle_play)
            // The flag is the one onPause saved, so it reflects the last isRecording of an earlier
            // instance; the timer resumes from the service's elapsed count, or from 0 when no
            // service instance is returned.
            val isRecordingOnBackground = AppPref.instance.sharedPreferences.getBoolean("isRecordingOnService", false)
            if (isRecordingOnBackground) {
                isRecording = true
                elapsedSeconds = AudioRecordForegroundService.getService()?.elapsed ?: 0
                startTimer()
                binding.includeMain.btnRecordingPlayStop.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.drawble_stop, 0, 0)
            }
        }
    }

    /**
     * A null view returns early. The text and icon of each option map to the same action, and ids
     * not listed here are ignored.
     */
    override fun onClick(v: View?) {
        val viewId = v?.id ?: return
        when (viewId) {
            R.id.tvRecordListShow, R.id.ivRecordList -> openRecordingList()
            R.id.tvHeadphoneSetting, R.id.ivHeadphoneSetting -> openHeadphoneSettings()
            R.id.tvHeadphoneEnableDisable, R.id.ivHeadphoneServiceEnableDisable -> {
                // Recorded before the toggle so that, if permissions have to be requested first,
                // the grant resumes the headphone-service toggle.
                headphoneRequested = true
                toggleHeadphoneService()
            }
            R.id.btnRecordingPlayStop -> {
                headphoneRequested = false
                // false marks a user press: when the service owns the capture, stopping also
                // resets it on the service.
                toggleRecording(false)
            }
            R.id.llConsent -> {
                closeDrawer()
                onConsentClicked()
            }
            R.id.ivInApp -> showBuyAdFreeDialog()
            R.id.llInApp -> {
                closeDrawer()
                showBuyAdFreeDialog()
            }
            R.id.ivRateHome -> showRateDialog()
            R.id.llRateApp -> {
                closeDrawer()
                showRateDialog()
            }
            R.id.llShareApp -> {
                closeDrawer()
                shareApp(getString(R.string.share_app_message))
            }
            R.id.llCheckUpdate -> {
                closeDrawer()
                showDialogForCheckUpdate()
            }
            R.id.llLicenses -> {
                closeDrawer()
                openLicenses()
            }
            R.id.llPrivacy -> {
                closeDrawer()
                onPrivacyClicked()
            }
        }
    }

    private fun showRateDialog() {
        showRateAppDialog(this) {
            openPlayStore()
        }
    }

    /**
     * Cancels the pending tick and restores the button's idle text and play icon; it does not
     * touch capture or isRecording, which callers handle themselves.
     */
    private fun resetTimer() {
        timerRunnable?.let {
            handler.removeCallbacks(it)
        }
        elapsedSeconds = 0
        binding.includeMain.btnRecordingPlayStop.text = resources.getString(R.string.time_show)
        binding.includeMain.btnRecordingPlayStop.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.drawble_play, 0, 0)
    }

    /**
     * The consent option needs a network connection; users with "REMOVE_ADS_KEY" set get the row
     * hidden instead of the form.
     */
    private fun onConsentClicked() {
        if (hasInternetConnection()) {
            val isPro = AppPref.instance.sharedPreferences.getBoolean("REMOVE_ADS_KEY", false)
            if (!isPro)
                showConsentForm()
            else
                binding.llConsent.visibility = View.GONE
        } else {
            showInfoDialog()
        }
    }

    /**
     * The purchase dialog, like consent and privacy, needs a connection; offline, an info dialog
     * is shown instead.
     */
    private fun showBuyAdFreeDialog() {
        if (hasInternetConnection()) {
            showDialogBuyAdFree(this) {
                launchPurchaseFlow()
            }
        } else {
            showInfoDialog()
        }
    }

    private fun onPrivacyClicked() {
        if (hasInternetConnection()) {
            openPrivacyPolicy()
        } else {
            showInfoDialog()
        }
    }

    private fun openRecordingList() {
        launchActivity(Intent(this, AudioRecordingListViewActivity::class.java))
    }

    private fun openHeadphoneSettings() {
        launchActivity(Intent(this, HeadphoneSettingActivity::class.java))
    }

    /**
     * The toolbar's home button opens the drawer (see onOptionsItemSelected). While the drawer is
     * open the banner is hidden and the indicator becomes a back arrow, and both are restored when
     * it closes.
     */
    private fun setUpDrawer() {
        setSupportActionBar(binding.includeMain.layoutToolbar.toolbar)
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setHomeAsUpIndicator(R.drawable.ic_drawer)

        binding.drawerLayout.setMIDrawerListener(object : MIDrawerView.MIDrawerListener {
            override fun onDrawerOpened(drawerView: View) {
                super.onDrawerOpened(drawerView)
                binding.includeMain.layoutBanner.flBanner.visibility = View.GONE
                actionBar?.setHomeAsUpIndicator(R.drawable.ic_back)
            }

            override fun onDrawerClosed(drawerView: View) {
                super.onDrawerClosed(drawerView)
                binding.includeMain.layoutBanner.flBanner.visibility = View.VISIBLE
                actionBar?.setHomeAsUpIndicator(R.drawable.ic_drawer)
            }
        })
    }

    private fun closeDrawer() {
        binding.drawerLayout.closeDrawer(Gravity.START)
    }

    /**
     * Only views in this list reach onClick, so any new option needs both an entry here and a
     * branch there.
     */
    private fun setClickListeners() {
        val clickableViews = listOf(
            binding.includeMain.layoutToolbar.ivRateHome, binding.includeMain.layoutToolbar.ivInApp, binding.llInApp,
            binding.llCheckUpdate, binding.llLicenses, binding.llPrivacy, binding.llConsent, binding.llRateApp, binding.llShareApp,
            binding.includeMain.btnRecordingPlayStop, binding.includeMain.tvHeadphoneEnableDisable,
            binding.includeMain.ivHeadphoneServiceEnableDisable, binding.includeMain.tvHeadphoneSetting,
            binding.includeMain.ivHeadphoneSetting, binding.includeMain.tvRecordListShow, binding.includeMain.ivRecordList
        )
        clickableViews.forEach { it.setOnClickListener(this) }
    }

    /**
     * The title text is set but hidden, along with select-all and settings; only the purchase and
     * rate icons stay visible, and onResume may still hide the purchase icon.
     */
    private fun setUpToolbar() {
        binding.includeMain.layoutToolbar.ivInApp.visibility = View.VISIBLE
        binding.includeMain.layoutToolbar.tvToolbarTitle.text = getString(R.string.app_name)
        binding.includeMain.layoutToolbar.tvToolbarTitle.visibility = View.GONE
        binding.includeMain.layoutToolbar.ivSelectAll.visibility = View.GONE
        binding.includeMain.layoutToolbar.ivRateHome.visibility = View.VISIBLE
        binding.includeMain.layoutToolbar.ivSettings.visibility = View.GONE
    }

    private fun openLicenses() {
        launchActivity(Intent(this, LicenseDetailActivity::class.java))
    }

    private fun openPrivacyPolicy() {
        val intent = Intent(this, PrivacyPolicyActivity::class.java)
        intent.putExtra("url", "http://privacy.example:8081/consent/policy/publisher")
        startActivity(intent)
    }

    /**
     * The home button (drawer indicator) opens the drawer; other items go to the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            binding.drawerLayout.openDrawer(Gravity.START)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Rebinds on every start while the "service enabled" preference is set, which restores the
     * listener and the bound flag after the activity comes back; BIND_AUTO_CREATE would also
     * create the service if it is not running.
     */
    override fun onStart() {
        super.onStart()
        val isServiceEnabled = AppPref.instance.sharedPreferences.getBoolean(AppPref.IS_SERVICE_ENABLED, false)
        if (isServiceEnabled)
            bindService(Intent(this, AudioRecordForegroundService::class.java), recordingConnection, Context.BIND_AUTO_CREATE)
    }

    /**
     * Saved before pausing so that a later instance's initHeadphoneUi can tell whether recording
     * was on while the service kept running.
     */
    override fun onPause() {
        AppPref.instance.setValue("isRecordingOnService", isRecording)
        super.onPause()
    }

    /**
     * Visibility is recomputed from preferences on each resume: the banner follows
     * shouldShowBanner; the purchase icon, purchase row and consent row are hidden when
     * "REMOVE_ADS_KEY" is true or "IS_FROM_PLAY_STORE" is false; and the consent row is also
     * hidden for non-EEA users.
     */
    override fun onResume() {
        if (ActivityHelper.shouldShowBanner()) {
            ActivityHelper.loadBanner(this, binding.includeMain.layoutBanner.flBanner)
        } else {
            binding.includeMain.layoutBanner.flBanner.visibility = View.GONE
        }

        LogHelper.print("TAG", "aaaadsds : " + AppPref.instance.sharedPreferences.getBoolean("REMOVE_ADS_KEY", false) + " : " + !AppPref.instance.sharedPreferences.getBoolean("IS_FROM_PLAY_STORE", false) + !AppPref.instance.sharedPreferences.getBoolean("EEA_USER", false))

        if (AppPref.instance.sharedPreferences.getBoolean("REMOVE_ADS_KEY", false) || !AppPref.instance.sharedPreferences.getBoolean("IS_FROM_PLAY_STORE", false)) {
            binding.includeMain.layoutToolbar.ivInApp.visibility = View.GONE
            binding.llInApp.visibility = View.GONE
            binding.llConsent.visibility = View.GONE
        }

        val isEEA = AppPref.instance.sharedPreferences.getBoolean("EEA_USER", false)
        if (!isEEA) {
            binding.llConsent.visibility = View.GONE
        }
        super.onResume()
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * The service listener is cleared first so the service stops calling back into this activity.
     * Local capture is stopped only when no service is running, because otherwise its IO loop
     * would keep running after the screen is gone.
     */
    override fun onDestroy() {
        getForegroundService()?.listener = null
        // The timer reposts itself every second, so it is removed with the screen.
        timerRunnable?.let { handler.removeCallbacks(it) }
        if (isRecording && !isServiceRunning(AudioRecordForegroundService::class.java)) {
            stopRecording()
        }
        // Mirrors the permission condition under which registerHeadsetReceiver registered the
        // receiver.
        if (PermissionHelper.hasPermissions(this, audioPermissions))
            headsetReceiver?.let { unregisterReceiver(it) }
        // Unbinding a connection that is not bound throws IllegalArgumentException, so it happens
        // only while the bound flag is set.
        if (isForegroundActive()) {
            unbindService(recordingConnection)
            setForegroundActive(false)
        }
        // The stored service reference and bound flag are always cleared, so a later instance
        // starts unbound until onServiceConnected runs again.
        setForegroundService(null)
        setForegroundActive(false)
        super.onDestroy()
    }

    /**
     * Back first closes an open drawer; otherwise ExitActivity decides whether to leave, and its
     * result is handled by exitLauncher.
     */
    override fun onBackPressed() {
        if (binding.drawerLayout.isDrawerOpen(Gravity.START)) {
            binding.drawerLayout.closeDrawer(Gravity.START)
        } else {
            val intent = Intent(this, ExitActivity::class.java)
            exitLauncher.launch(intent)
        }
    }

    /**
     * These four callbacks come from BluetoothHeadsetReceiver via setListener. On Android 12 and
     * later they do nothing until the audio permissions, including BLUETOOTH_CONNECT, are granted;
     * otherwise they only change the visibility of tvConnectHeadphone.
     */
    override fun onDeviceConnected(intent: Intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !PermissionHelper.hasPermissions(this, audioPermissions)) return
        binding.includeMain.tvConnectHeadphone.visibility = View.VISIBLE
    }

    override fun onDeviceDisconnected(intent: Intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !PermissionHelper.hasPermissions(this, audioPermissions)) return
        binding.includeMain.tvConnectHeadphone.visibility = View.GONE
    }

    override fun onHeadsetConnected() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !PermissionHelper.hasPermissions(this, audioPermissions)) return
        binding.includeMain.tvConnectHeadphone.visibility = View.VISIBLE
    }

    override fun onHeadsetDisconnected() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !PermissionHelper.hasPermissions(this, audioPermissions)) return
        binding.includeMain.tvConnectHeadphone.visibility = View.GONE
    }

    /**
     * Called by the bound service through its listener. Passing true resets the flag, timer and
     * icon without calling stopCapture again on the service that reported the stop.
     */
    override fun onRecordingStopped() {
        if (isRecording)
            toggleRecording(true)
    }

    /**
     * Repeats onResume's banner and purchase-option rules, without the EEA check, and then
     * re-checks the pending purchase flag.
     */
    override fun onComplete() {
        if (ActivityHelper.shouldShowBanner()) {
            ActivityHelper.loadBanner(this, binding.includeMain.layoutBanner.flBanner)
        } else {
            binding.includeMain.layoutBanner.flBanner.visibility = View.GONE
        }

        if (AppPref.instance.sharedPreferences.getBoolean("REMOVE_ADS_KEY", false) || !AppPref.instance.sharedPreferences.getBoolean("IS_FROM_PLAY_STORE", false)) {
            binding.includeMain.layoutToolbar.ivInApp.visibility = View.GONE
            binding.llInApp.visibility = View.GONE
            binding.llConsent.visibility = View.GONE
        }

        checkPendingPurchase()
    }

    /**
     * When the "isStatusChanged" preference is set, this screen is replaced by DemoActivity,
     * unless this instance was opened with the "comeFromDemo" extra.
     */
    override fun adLoad(isPro: Boolean) {
        if (!cameFromDemo) {
            val isStatusChanged = AppPref.instance.sharedPreferences.getBoolean("isStatusChanged", false)
            if (isStatusChanged) {
                startActivity(Intent(this, DemoActivity::class.java))
                finish()
            }
        }
    }

    /**
     * Stores whether a Bluetooth headset is connected in "isHeadphoneConnected" and shows the
     * connect prompt only when none is; it runs before the receiver is registered, so the first
     * state appears without waiting for a broadcast.
     */
    private fun updateHeadphoneState() {
        if (isBluetoothHeadsetConnected()) {
            AppPref.instance.setValue("isHeadphoneConnected", true)
            binding.includeMain.tvConnectHeadphone.visibility = View.GONE
        } else {
            AppPref.instance.setValue("isHeadphoneConnected", false)
            binding.includeMain.tvConnectHeadphone.visibility = View.VISIBLE
        }
    }

    /**
     * The binder is cast to the service's LocalBinder, so the service must run in this process.
     * onServiceDisconnected runs only when the service dies unexpectedly, not on unbindService,
     * which is why stopRecordingService and onDestroy clear the bound flag themselves.
     */
    private val recordingConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            setForegroundService((service as AudioRecordForegroundService.LocalBinder).getService())
            setForegroundActive(true)
            getForegroundService()?.listener = this@MainActivity
        }

        override fun onServiceDisconnected(name: ComponentName) {
            setForegroundActive(false)
            getForegroundService()?.listener = null
        }
    }

    /**
     * Starts or stops recording, on the bound service when it is active, otherwise locally.
     */
    private fun toggleRecording(isMinimizing: Boolean) {
        // Missing permissions end the toggle here; after a grant, onRequestPermissionsResult calls
        // it again with isMinimizing false.
        if (!PermissionHelper.hasPermissions(this, audioPermissions)) {
            PermissionHelper.requestPermissions(this, audioPermissions, recordingRequestCode)
            return
        }

        // Stopping always resets the flag and timer. With the service bound, isMinimizing true
        // (from onRecordingStopped) leaves the service alone; otherwise the local capture is
        // stopped and converted.
        if (isRecording) {
            isRecording = false
            resetTimer()
            if (isForegroundActive()) {
                if (!isMinimizing) resetAndStopOnService()
            } else {
                stopRecording()
            }
        } else {
            // Starting on the service continues the service's count: if it reports 42, the
            // immediate first tick shows 00:43.
            isRecording = true
            if (isForegroundActive()) {
                resumeRecordingOnService()
                elapsedSeconds = getForegroundService()?.elapsed ?: 0
            } else {
                startRecording()
            }
            startTimer()
            binding.includeMain.btnRecordingPlayStop.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.drawble_stop, 0, 0)
        }
    }

    /**
     * The service is started before binding so it keeps running after unbind. From Android 8 (O),
     * startForegroundService is used, and the service then has to call startForeground promptly.
     * It binds only when not already bound, so one connection is held at a time.
     */
    private fun startRecordingService() {
        val intent = Intent(this, AudioRecordForegroundService::class.java)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent)
        } else {
            startService(intent)
        }
        if (!isForegroundActive())
            bindService(intent, recordingConnection, Context.BIND_AUTO_CREATE)
    }

    /**
     * The stop message appears only if a capture was running. The connection is unbound before
     * stopService, and the bound flag is cleared alongside.
     */
    private fun stopRecordingService() {
        if (isRecording) {
            showStatusMessage(resources.getString(R.string.stop_recording))
        }
        isRecording = false
        resetTimer()
        if (isForegroundActive()) {
            unbindService(recordingConnection)
            setForegroundActive(false)
        }
        stopService(Intent(this, AudioRecordForegroundService::class.java))
    }

    /**
     * A running service is turned off and its preference cleared. Otherwise any local capture is
     * stopped and converted first, then the service is started and the preference set, so that
     * onStart rebinds on later starts.
     */
    private fun toggleHeadphoneService() {
        if (!PermissionHelper.hasPermissions(this, audioPermissions)) {
            PermissionHelper.requestPermissions(this, audioPermissions, recordingRequestCode)
            return
        }
        if (isServiceRunning(AudioRecordForegroundService::class.java)) {
            AppPref.instance.setValue(AppPref.IS_SERVICE_ENABLED, false)
            stopRecordingService()
            binding.includeMain.ivHeadphoneServiceEnableDisable.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.drawble_toggle_stop))
        } else {
            binding.includeMain.ivHeadphoneServiceEnableDisable.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.drawble_toggle_play))
            if (isRecording) {
                isRecording = false
                stopRecording()
            }
            resetTimer()
            startRecordingService()
            AppPref.instance.setValue(AppPref.IS_SERVICE_ENABLED, true)
        }
    }

    /**
     * Recording on the service uses the service's own capture; the activity's AudioRecord and
     * AudioTrack stay unused.
     */
    private fun resumeRecordingOnService() {
        getForegroundService()?.startCapture()
        showStatusMessage(resources.getString(R.string.start_recording))
    }

    /**
     * elapsedSeconds is cleared locally too, so a later start does not resume the old count before
     * the service's value is read.
     */
    private fun resetAndStopOnService() {
        elapsedSeconds = 0
        getForegroundService()?.stopCapture(true)
        showStatusMessage(resources.getString(R.string.stop_recording))
    }

    /**
     * ACTION_HEADSET_PLUG is a sticky broadcast, so the current wired state is delivered right
     * after registration. Its onReceive then runs later on the main thread, after setListener
     * below has attached this activity.
     */
    private fun registerHeadsetReceiver() {
        if (PermissionHelper.hasPermissions(this, audioPermissions)) {
            updateHeadphoneState()
            headsetReceiver = BluetoothHeadsetReceiver()
            val filter = IntentFilter().apply {
                addAction(AudioManager.ACTION_HEADSET_PLUG)
                addAction(BluetoothDevice.ACTION_ACL_CONNECTED)
                addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)
                addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
                addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
                addAction(BluetoothDevice.ACTION_FOUND)
            }
            registerReceiver(headsetReceiver, filter)
            headsetReceiver?.setListener(this)
        }
    }

    /**
     * Each run adds a second, redraws the button and reposts itself one second later; the first
     * post has no delay. For 3725 seconds, hours 1, minutes 125/60 = 2 and seconds 5 give
     * "01:02:05"; for 125 seconds, "02:05".
     */
    private fun startTimer() {
        timerRunnable = object : Runnable {
            override fun run() {
                elapsedSeconds++
                val hours = elapsedSeconds / 3600
                val minutes = (elapsedSeconds % 3600) / 60
                val seconds = elapsedSeconds % 60
                // From one hour on, the smaller text size is applied on every tick to fit the
                // three-part format.
                if (hours == 0) {
                    binding.includeMain.btnRecordingPlayStop.text = String.format("%02d:%02d", minutes, seconds)
                } else {
                    binding.includeMain.btnRecordingPlayStop.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.smallerSize))
                    binding.includeMain.btnRecordingPlayStop.text = String.format("%02d:%02d:%02d", hours, minutes, seconds)
                }
                handler.postDelayed(this, 1000)
            }
        }
        handler.postDelayed(timerRunnable!!, 0)
    }

    /**
     * Only the audio request is handled. An empty result array, as from an interrupted request,
     * makes all() true, so the toggle runs again and re-checks permissions itself.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == recordingRequestCode) {
            val allGranted = grantResults.indices.all { grantResults[it] == PackageManager.PERMISSION_GRANTED }
            if (allGranted) {
                registerHeadsetReceiver()
                if (headphoneRequested)
                    toggleHeadphoneService()
                else
                    toggleRecording(false)
            } else {
                showPermissionRationale(requestCode, getString(R.string.recording_permission), getString(R.string.permission_msg))
            }
        }
    }

    /**
     * Any earlier rationale dialog is dismissed first, so only one is shown. The negative action
     * does nothing.
     */
    private fun showPermissionRationale(requestCode: Int, title: String, message: String) {
        PermissionHelper.dismissRationale()
        PermissionHelper.showRationaleDialog(
            this,
            title,
            message,
            {
                // After a denial, shouldShowRationale false means the system will not prompt
                // again, so the user is sent to the app details page and appSettingsLauncher
                // handles the return; otherwise the permissions are requested again.
                if (!PermissionHelper.shouldShowRationale(this, audioPermissions)) {
                    // Open the app details settings page
                    val intent = Intent().apply {
                        action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                        data = Uri.fromParts("package", packageName, null)
                    }
                    if (requestCode == recordingRequestCode)
                        appSettingsLauncher.launch(intent)
                } else {
                    PermissionHelper.requestPermissions(this, audioPermissions, requestCode)
                }
            },
            { }
        )
    }

    /**
     * The raw PCM file and the later WAV share a second-precision yyyyMMddHHmmss timestamp in the
     * app's external files directory. Both paths are kept in AppConstants, where stopRecording
     * reads them.
     */
    private fun startRecording() {
        showStatusMessage(resources.getString(R.string.start_recording))

        val timestamp = SimpleDateFormat("yyyyMMddHHmmss").format(Date())
        val absolutePath = File(getExternalFilesDir(null), timestamp + applicationContext.getString(R.string.dot_acc)).absolutePath
        AppConstants.tempFilePath = absolutePath
        AppConstants.outputFileName = timestamp + applicationContext.getString(R.string.dot_aac)
        outputStream = FileOutputStream(AppConstants.tempFilePath)

        // Capture starts once the file is open, so its first chunks are kept. It runs on the IO
        // dispatcher because read and write block; the scope is not tied to the activity's
        // lifecycle.
        CoroutineScope(Dispatchers.IO).launch {
            runRecordingLoop()
        }
    }

    /**
     * Returns early without RECORD_AUDIO, before any AudioRecord is built.
     */
    private fun runRecordingLoop() {
        if (!PermissionHelper.hasPermission(this, Manifest.permission.RECORD_AUDIO)) return
        bufferSize = AudioRecord.getMinBufferSize(48000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)
        // Source comes from "keyVoiceRecognise" values 0 to 4, with unknown values falling back to
        // MIC. For example, 2 gives VOICE_RECOGNITION, but with "keyFilterNoiseVoiceRecognise" on,
        // UNPROCESSED is used whatever the stored value.
        val source = when (AppPref.instance.sharedPreferences.getInt("keyVoiceRecognise", 1)) {
            0 -> MediaRecorder.AudioSource.DEFAULT
            1 -> MediaRecorder.AudioSource.MIC
            2 -> MediaRecorder.AudioSource.VOICE_RECOGNITION
            3 -> MediaRecorder.AudioSource.VOICE_COMMUNICATION
            4 -> MediaRecorder.AudioSource.CAMCORDER
            else -> MediaRecorder.AudioSource.MIC
        }
        val finalSource = if (AppPref.instance.sharedPreferences.getBoolean("keyFilterNoiseVoiceRecognise", false)) {
            MediaRecorder.AudioSource.UNPROCESSED
        } else source

        audioRecord = AudioRecord(finalSource, 48000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize)
        // The track uses the same rate, channel, encoding and buffer size as the recorder, so each
        // captured chunk can be written to it unchanged and the microphone is heard live; the
        // playback rate is set to the same 48000, so speed is unchanged.
        audioTrack = AudioTrack(AudioManager.STREAM_MUSIC, 48000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM)
        audioTrack!!.playbackRate = 48000
        audioRecord?.startRecording()
        audioTrack?.play()
        val buffer = ByteArray(bufferSize)

        // The loop ends once release() in stopRecording leaves the track uninitialized, when a
        // permission is revoked mid-capture, or on a read error; there is no other exit flag.
        while (audioTrack?.state == AudioTrack.STATE_INITIALIZED && PermissionHelper.hasPermissions(this, audioPermissions)) {
            // A failed file write only prints its stack trace, so playback continues; any other
            // exception in an iteration is swallowed and the next read runs.
            try {
                // Only the bytes read are used; a negative count is an error code.
                val read = audioRecord?.read(buffer, 0, bufferSize) ?: 0
                if (read < 0) break
                // Playback writes stop once stopRecording has stopped the track; the release that
                // follows then ends the loop.
                if (audioTrack?.playState != AudioTrack.PLAYSTATE_STOPPED)
                    audioTrack?.write(buffer, 0, read)

                outputStream?.let {
                    try {
                        it.write(buffer, 0, read)
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Releasing the track ends runRecordingLoop. The raw file is then converted into a WAV named
     * outputFileName in the same directory, with bufferSize passed to pcmToWav, and the output
     * stream is closed last.
     */
    private fun stopRecording() {
        showStatusMessage(resources.getString(R.string.stop_recording))
        elapsedSeconds = 0
        audioTrack?.apply {
            flush()
            stop()
            release()
        }
        audioRecord?.apply {
            stop()
            release()
        }

        val wavFile = File(File(AppConstants.tempFilePath).parentFile, AppConstants.outputFileName)
        pcmToWav(AppConstants.tempFilePath, wavFile.absolutePath, bufferSize)
        outputStream?.close()
    }

    /**
     * Shows the message and posts its own hide one second later on a new main-looper handler.
     */
    private fun showStatusMessage(message: String) {
        binding.includeMain.tvStatusMessage.text = message
        binding.includeMain.tvStatusMessage.visibility = View.VISIBLE
        Handler(Looper.getMainLooper()).postDelayed({ binding.includeMain.tvStatusMessage.visibility = View.GONE }, 1000)
    }

    /**
     * The one-time request runs NotificationWorkStart once after getIntervalMinutes minutes; init
     * enqueues a new request each time this activity is created.
     */
    private fun scheduleNotificationWork() {
        val interval = NotificationUtils.getIntervalMinutes()
        val workRequest = OneTimeWorkRequest.Builder(NotificationWorkStart::class.java)
            .setInitialDelay(interval, TimeUnit.MINUTES)
            .build()

        WorkManager.getInstance(applicationContext).enqueue(workRequest)
    }
}
