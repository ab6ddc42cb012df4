/*
 * Lets the user pick a microphone source, toggle noise filtering and set the music volume, while
 * it shows headphone connection status. On create, init wires click and seekbar listeners, reads
 * the current volume, builds the five microphone labels, restores saved choices from AppPref,
 * binds the list adapter and registers a broadcast receiver whose callbacks update the headphone
 * labels. The microphone index and the noise-filter flag are shared by the adapter callback, the
 * click handler and preferences. Changing either one restarts recording when the foreground audio
 * service is running. showSelect and showFullSelect swap between the dropdown list and the volume
 * and filter controls, and back press collapses the list first.
 */
package com.evmerel.safehearing.activities

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.SeekBar
import androidx.core.content.ContextCompat
import com.common.module.storage.AppPref
import com.evmerel.safehearing.R
import com.evmerel.safehearing.databinding.ActivtyHeadphoneSettingBinding
import com.evmerel.safehearing.reciver.BluetoothHeadsetReceiver
import com.evmerel.safehearing.service.AudioRecordForegroundService
import app.util.ActivityHelper
import app.util.getBluetoothDeviceName
import app.util.getForegroundService
import app.util.isAudioServiceRunning
import listeners.ActionHandler
import listeners.HeadsetListener
import ui.listener.ItemClickListener
import ui.adapter.StringListAdapter
import base.ViewBindingActivity

class HeadphoneSettingActivity :
    ViewBindingActivity<ActivtyHeadphoneSettingBinding>(ActivtyHeadphoneSettingBinding::inflate),
    View.OnClickListener, ActionHandler, HeadsetListener {
    /**
     * Label order matters: a row's index is the value stored under "keyVoiceRecognise", so the
     * five labels map to positions 0 to 4.
     */
    private val micNameList = ArrayList<String>()
    /**
     * Holds -1 only until updateUIData loads the saved choice, which happens before the adapter
     * reads it.
     */
    private var selectedMicrophone = -1
    private var isNoiseFilter = false
    override fun getActionHandler(): ActionHandler? {
        return this
    }

    /**
     * Collapsed state: hides the microphone list and shows the volume and noise-filter controls.
     * showFullSelect is its exact inverse.
     */
    private fun showSelect() {
        binding.ivDropDown.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_drop_down))
        binding.rvMicrophone.setVisibility(View.GONE)
        binding.tvVolume.setVisibility(View.VISIBLE)
        binding.tvFilterNoise.setVisibility(View.VISIBLE)
        binding.sbVolume.setVisibility(View.VISIBLE)
        binding.ivFilterNoise.setVisibility(View.VISIBLE)
    }

    /**
     * Appends without clearing, so it must run once per activity instance, or labels repeat. It
     * must run before updateUIData, which indexes into this list.
     */
    private fun listMic() {
        micNameList.add(this.resources.getString(R.string.auto_select))
        micNameList.add(this.resources.getString(R.string.built_in_microphone))
        micNameList.add(this.resources.getString(R.string.telephony))
        micNameList.add(this.resources.getString(R.string.unknown))
        micNameList.add(this.resources.getString(R.string.voice_recognise))
    }

    private var headsetReceiver: BluetoothHeadsetReceiver? = null

    /**
     * Register receiver for checking audio devices
     * This is used for detecting headset is enable or not
     */
    private fun registerHeadsetReceiver() {
        // Kept in a field so onDestroy unregisters the same instance that was registered here.
        headsetReceiver = BluetoothHeadsetReceiver()
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_HEADSET_PLUG)
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED)
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
        filter.addAction(BluetoothDevice.ACTION_FOUND)
        registerReceiver(headsetReceiver, filter)
        // Receiver events arrive in this activity's HeadsetListener methods.
        headsetReceiver?.setListener(this)
    }

    private fun setListeners() {
        binding.ivSettings.setOnClickListener(this)
        binding.tvHeadphoneName.setOnClickListener(this)
        binding.tvMicrophoneSpinner.setOnClickListener(this)
        binding.tvFilterNoise.setOnClickListener(this)
        binding.ivHeadphone.setOnClickListener(this)
        binding.rlView.setOnClickListener(this)

        binding.sbVolume.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(
                seekBar: SeekBar,
                progress: Int,
                fromUser: Boolean
            ) {
                // Applies every progress change to the music stream, including changes set in code
                // by initVolume and onKeyDown. Flag 0 means the system volume panel is not shown.
                audioManager?.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {

            }
        })
    }

    private fun updateUIData() {
        // Default 1 selects the built-in microphone label when nothing is saved. The stored value
        // is used directly as a list index, so it must stay within 0..4.
        selectedMicrophone = AppPref.instance
            .getValue("keyVoiceRecognise", 1)
        isNoiseFilter = AppPref.instance
            .getValue("keyFilterNoiseVoiceRecognise", false)
        binding.tvMicrophoneSpinner.text = micNameList[selectedMicrophone]
        // The play drawable marks the filter as on and the stop drawable as off, the same mapping
        // the click toggle uses.
        if (isNoiseFilter) {
            binding.ivFilterNoise.setImageDrawable(
                ContextCompat.getDrawable(
                    this,
                    R.drawable.drawble_toggle_play
                )
            )
        } else {
            binding.ivFilterNoise.setImageDrawable(
                ContextCompat.getDrawable(
                    this,
                    R.drawable.drawble_toggle_stop
                )
            )
        }
    }

    private var audioManager: AudioManager? = null
    private fun initVolume() {
        // Only the progress comes from the stream volume; the seekbar maximum is not set here.
        // Because setListeners already ran, this assignment also writes the same volume back to
        // the stream.
        audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
        val currentVolume = audioManager?.getStreamVolume(AudioManager.STREAM_MUSIC)
        if (currentVolume != null) {
            binding.sbVolume.progress = currentVolume
        }
    }

    /**
     * Order matters: listMic must run before updateUIData, which looks up the label by index.
     * updateUIData must run before updateMicAdapter, which highlights the restored position.
     */
    private fun init() {
        ActivityHelper.loadBanner(this, binding.includeLayout.flBanner)
        ActivityHelper.setupWindow(this)
        setListeners()
        initVolume()
        listMic()
        updateUIData()
        updateMicAdapter()
        registerHeadsetReceiver()
    }

    private fun showFullSelect() {
        binding.ivDropDown.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_drop_up))
        binding.rvMicrophone.setVisibility(View.VISIBLE)
        binding.tvVolume.setVisibility(View.GONE)
        binding.tvFilterNoise.setVisibility(View.GONE)
        binding.sbVolume.setVisibility(View.GONE)
        binding.ivFilterNoise.setVisibility(View.GONE)
    }

    private fun updateMicAdapter() {
        val adapter = StringListAdapter(this, micNameList)
        binding.rvMicrophone.setAdapter(adapter)
        adapter.setSelectedPosition(selectedMicrophone)
        // The list starts collapsed even though the adapter is already bound.
        binding.rvMicrophone.setVisibility(View.GONE)
        adapter.setClickListener(object : ItemClickListener<String> {
            override fun onItemClick(view: View, position: Int, item: String) {
                selectedMicrophone = position
                binding.tvMicrophoneSpinner.text = item
                // Only positions 0..4 are persisted. With five labels, every real row passes this
                // check.
                if (position in 0..4) {
                    AppPref.instance.setValue(
                        "keyVoiceRecognise", position
                    )
                }
                // Restarting lets a recording that is already running pick up the new source.
                if (isAudioServiceRunning(
                        AudioRecordForegroundService::class.java,
                        this@HeadphoneSettingActivity
                    )
                ) {
                    getForegroundService()?.restartRecording()
                }
                adapter.setSelectedPosition(selectedMicrophone)
                showSelect()
            }
        })
    }

    /**
     * Wired headset events show a generic label, while Bluetooth events show the device name taken
     * from the intent.
     */
    override fun onHeadsetConnected() {
        binding.tvHeadphoneName.text = resources.getText(R.string.your_headphone)
        binding.tvHeadphoneStatus.text = resources.getText(R.string.connected)
    }

    override fun onDeviceConnected(intent: Intent) {
        binding.tvHeadphoneName.text = getBluetoothDeviceName(intent)
        binding.tvHeadphoneStatus.text = resources.getText(R.string.bluetooth_connected)
    }

    override fun onDeviceDisconnected(intent: Intent) {
        binding.tvHeadphoneName.text = getBluetoothDeviceName(intent)
        binding.tvHeadphoneStatus.text = resources.getText(R.string.bluetooth_disconnected)
    }

    override fun onHeadsetDisconnected() {
        binding.tvHeadphoneName.text = resources.getText(R.string.your_headphone)
        binding.tvHeadphoneStatus.text = resources.getText(R.string.disconnected)
    }

    /**
     * With the list open, the first back press only collapses it. Once it is closed, the activity
     * finishes and plays the back transition.
     */
    override fun onBackPressed() {
        when {
            binding.rvMicrophone.visibility == View.VISIBLE -> {
                showSelect()
            }
            else -> {
                super.onBackPressed()
                ActivityHelper.applyBackTransition(this)
            }
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            // Tapping outside the list closes it and does nothing when the list is already
            // collapsed.
            R.id.ivHeadphone, R.id.rlView -> {
                if (binding.rvMicrophone.visibility == View.VISIBLE) showSelect()
            }
            R.id.tvMicrophoneSpinner -> {
                if (binding.rvMicrophone.visibility == View.GONE) {
                    showFullSelect()
                } else {
                    showSelect()
                }
            }
            R.id.tvFilterNoise -> {
                isNoiseFilter = !isNoiseFilter
                if (isNoiseFilter) {
                    binding.ivFilterNoise.setImageDrawable(
                        ContextCompat.getDrawable(
                            this,
                            R.drawable.drawble_toggle_play
                        )
                    )
                } else {
                    binding.ivFilterNoise.setImageDrawable(
                        ContextCompat.getDrawable(
                            this,
                            R.drawable.drawble_toggle_stop
                        )
                    )
                }
                // Saved at once, so updateUIData restores the choice the next time the screen
                // opens, and a restarted recording can read it.
                AppPref.instance.setValue("keyFilterNoiseVoiceRecognise", isNoiseFilter)
                if (isAudioServiceRunning(AudioRecordForegroundService::class.java, this)) {
                    getForegroundService()?.restartRecording()
                }
            }
            // The settings icon acts as a back button, so it also collapses an open list first.
            R.id.ivSettings -> {
                onBackPressed()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in init.
        unregisterReceiver(headsetReceiver)

    }

    override fun onComplete() {

    }

    /**
     * Volume keys are consumed here. They move the seekbar one step, and its listener then sets
     * the stream volume. SeekBar clamps progress to its range, so pressing down at 0 stays at 0.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return when (keyCode) {
            KeyEvent.KEYCODE_VOLUME_UP -> {
                binding.sbVolume.progress = binding.sbVolume.progress + 1
                true
            }
            KeyEvent.KEYCODE_VOLUME_DOWN -> {
                binding.sbVolume.progress = binding.sbVolume.progress - 1
                true
            }
            else -> super.onKeyDown(keyCode, event)
        }
    }

}
