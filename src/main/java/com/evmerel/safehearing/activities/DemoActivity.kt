/*
 * Shows a promotional screen built from ad data stored as JSON. The stored string is parsed with
 * Gson once in init; its changeStatus section supplies the logo, description and button labels,
 * and the same parsed object is read again when the navigate button is tapped. Navigate opens the
 * given store URL. Skip opens MainActivity flagged as coming from this screen and finishes this
 * one, and back finishes this activity along with those below it of the same affinity.
 */
package com.evmerel.safehearing.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import app.binding.ActivityDemoBinding
import app.util.AdDataStore
import com.bumptech.glide.Glide
import com.common.module.model.AdDataResponse
import com.google.gson.Gson
import com.evmerel.safehearing.R
import listeners.ActionHandler
import base.ViewBindingActivity

class DemoActivity : ViewBindingActivity<ActivityDemoBinding>(DemoInflater),
    View.OnClickListener {

    /**
     * Set in init before the click listeners are bound, so onClick can read it.
     */
    private lateinit var adDataResponse: AdDataResponse

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }

    private fun init() {
        val adData = AdDataStore.getAdData(this)
        adDataResponse = Gson().fromJson(adData,  AdDataResponse::class.java)

        val changeStatus = adDataResponse.changeStatus

        try {
            Glide.with(this).load(changeStatus?.appLogo).into(binding.logo)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        binding.description.text = changeStatus?.description

        val demoText  = changeStatus?.buttonText
        // Labels are split on ##: "Skip##Install" gives skip "Skip" and navigate "Install";
        // "Install" alone gives one part, so the whole text goes on navigate and the skip label is
        // left as it was. Trailing empty parts are dropped first, so "Skip##Install##" still
        // counts as two.
        val texts = demoText?.split("##".toRegex())?.dropLastWhile { it.isEmpty() }?.toTypedArray()
        if (texts?.size == 2) {
            binding.skipButtonText.text = texts[0]
            binding.navigateButton.text = texts[1]
        } else {
            binding.navigateButton.text = changeStatus?.buttonText
        }
        bindClickListeners()

    }
    private fun bindClickListeners() {
        binding.navigateButton.setOnClickListener(this)
        binding.skipButton.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvNavigate-> {
                val adChangeStatus = adDataResponse.changeStatus
                openPlayStore(adChangeStatus?.playStoreUrl)
            }
            R.id.tvSkip -> openMainActivity()
        }
    }

    /**
     * A null URL does nothing; otherwise the link opens with ACTION_VIEW in whichever app handles
     * it.
     */
    private fun openPlayStore(playStoreUrl: String?) {
        playStoreUrl?.let {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setData(Uri.parse(it))
            startActivity(intent)
        }
    }

    override fun onBackPressed() {
        finishAffinity()
    }

    private fun openMainActivity() {
        startActivity(Intent(this, MainActivity::class.java).apply {
            putExtra("comeFromDemo",true)
        })
        finish()

    }

    override fun getActionHandler(): ActionHandler? {
        return null
    }
}
