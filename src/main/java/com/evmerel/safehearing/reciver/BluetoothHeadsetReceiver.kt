/*
 * Tracks whether any headphones are attached by reacting to wired-plug, Bluetooth ACL and
 * adapter-state broadcasts. Each handled broadcast writes the outcome to the
 * "isHeadphoneConnected" preference and reports it to an optional listener. The wired and
 * Bluetooth paths each check the other kind before reporting a disconnect. One instance is built
 * by a nested holder and wrapped in a private lazy value in the companion.
 */
package com.evmerel.safehearing.reciver

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.common.module.storage.AppPref

import listeners.HeadsetListener

import app.util.isBluetoothHeadsetConnected
import app.util.isWiredHeadsetOn

class BluetoothHeadsetReceiver : BroadcastReceiver() {

    /**
     * Stays null until setListener runs; while null the callbacks are skipped but the preference
     * is still written.
     */
    private var listener: HeadsetListener? = null

    fun setListener(listener: HeadsetListener) {
        this.listener = listener
    }

    @SuppressLint("MissingPermission")
    override fun onReceive(context: Context, intent: Intent) {


        if (Intent.ACTION_HEADSET_PLUG == intent.action) {
            // "state": 0 = unplugged, 1 = plugged
            val state = intent.getIntExtra("state", -1)
            // A missing "state" extra yields -1 and lands in the else branch, which acts like an
            // unplug.
            when (state) {
                // Unplugging a wired headset still reports connected if a Bluetooth headset
                // remains, so the flag reflects either kind.
                0 -> if (!context.isBluetoothHeadsetConnected()) {
                    AppPref.instance.setValue("isHeadphoneConnected", false)
                    listener?.onHeadsetDisconnected()
                } else {
                    AppPref.instance.setValue("isHeadphoneConnected", true)
                    listener?.onHeadsetConnected()
                }

                1 -> {
                    AppPref.instance.setValue("isHeadphoneConnected", true)
                    listener?.onHeadsetConnected()
                }

                else -> if (!context.isBluetoothHeadsetConnected()) {
                    AppPref.instance.setValue("isHeadphoneConnected", false)
                    listener?.onHeadsetDisconnected()
                } else {
                    AppPref.instance.setValue("isHeadphoneConnected", true)
                    listener?.onHeadsetConnected()
                }
            }
        }

        // Any ACL connection sets the flag, whatever the device type; it is checked separately
        // from the plug action, but one intent carries one action, so only one branch acts.
        if (BluetoothDevice.ACTION_ACL_CONNECTED == intent.action) {
            AppPref.instance.setValue("isHeadphoneConnected", true)
            listener?.onDeviceConnected(intent)
        } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED == intent.action
            || BluetoothAdapter.ACTION_STATE_CHANGED == intent.action) {
            // A device leaving, or any adapter state change (on or off), clears the flag and
            // reports a disconnect, unless a wired headset is still plugged in, as the unplug
            // branch does for Bluetooth.
            if (context.isWiredHeadsetOn()) {
                AppPref.instance.setValue("isHeadphoneConnected", true)
                listener?.onHeadsetConnected()
            } else {
                AppPref.instance.setValue("isHeadphoneConnected", false)
                listener?.onDeviceDisconnected(intent)
            }
        }
    }

    private object SingletonHolder {
        private val receiver = BluetoothHeadsetReceiver()

        fun getReceiver() = receiver
    }

    companion object {

        /**
         * The default lazy mode is synchronized, so the holder's receiver is fetched once on first
         * access.
         */
        private val lazyInstance: Lazy<BluetoothHeadsetReceiver> =
            lazy(ReceiverFactory)

        private object ReceiverFactory : Function0<BluetoothHeadsetReceiver> {
            override operator fun invoke() = SingletonHolder.getReceiver()
        }
    }
}
