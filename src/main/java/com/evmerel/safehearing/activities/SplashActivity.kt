package com.evmerel.safehearing.activities

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.util.deleteTokenIfAdsRemoved
import app.util.isInstalledFromStore
import com.common.module.storage.AppPref

/**
 * Launcher: stores where the app was installed from, drops the push token of an ad-free user, and
 * opens the main screen.
 */
class SplashActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppPref.instance.setValue("IS_FROM_PLAY_STORE", isInstalledFromStore())
        deleteTokenIfAdsRemoved()
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }
}
