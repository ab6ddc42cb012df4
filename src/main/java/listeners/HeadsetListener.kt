package listeners

import android.content.Intent

/**
 * Headset events from BluetoothHeadsetReceiver: wired headset plugged or unplugged, Bluetooth
 * device connected or disconnected.
 */
interface HeadsetListener {
    fun onHeadsetConnected()
    fun onHeadsetDisconnected()
    fun onDeviceConnected(intent: Intent)
    fun onDeviceDisconnected(intent: Intent)
}
