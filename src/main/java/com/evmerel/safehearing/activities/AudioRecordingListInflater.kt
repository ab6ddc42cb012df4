/*
 * Supplies the inflation function that the recording list screen hands to its base activity to
 * build its view binding.
 */
package com.evmerel.safehearing.activities

import android.view.LayoutInflater
import app.binding.AudioRecordingListBinding

object AudioRecordingListInflater : Function1<LayoutInflater, AudioRecordingListBinding> {
    override fun invoke(inflater: LayoutInflater): AudioRecordingListBinding {
        return AudioRecordingListBinding.inflate(inflater)
    }
}
