package com.evmerel.safehearing.reciver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.evmerel.safehearing.service.AudioRecordForegroundService

/**
 * Receives the stop action of the recording notification and stops the service's recording.
 */
class MyBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == context.packageName + "." + AudioRecordForegroundService.stopRecordingAction) {
            AudioRecordForegroundService.getService()?.stopCapture(false)
        }
    }
}
