package com.evmerel.safehearing.activities

import android.view.LayoutInflater
import app.binding.AudioRecordingListBinding
import functions.SingleArgFunction

/**
 * Supplies the binding inflation step to the base activity constructor.
 */
object AudioRecordingListInflater: SingleArgFunction<LayoutInflater, AudioRecordingListBinding> {
    override fun invoke(param: LayoutInflater): AudioRecordingListBinding {
        return AudioRecordingListBinding.inflate(param)
    }
}
