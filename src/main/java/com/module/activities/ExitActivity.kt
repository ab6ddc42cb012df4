package com.module.activities

import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.util.AppConstants
import com.module.R

/**
 * Asks whether to leave the app. Confirming returns the exit result, on which the main screen
 * ends the app's task; cancelling goes back.
 */
class ExitActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AlertDialog.Builder(this)
            .setTitle(R.string.exit)
            .setMessage(R.string.exit_message)
            .setPositiveButton(R.string.yes) { _, _ ->
                setResult(AppConstants.exitResultCode)
                finish()
            }
            .setNegativeButton(R.string.no) { _, _ -> finish() }
            .setOnCancelListener { finish() }
            .show()
    }
}
