/*
 * After the base class inflates the WebView layout, onCreate sets the title string, makes
 * ivSettings a visible back button, and loads the page.
 */
package com.common.module.activity

import android.os.Bundle
import app.util.ActivityHelper
import com.common.module.databinding.CommanActivityWebviewAllBinding
import com.module.R
import listeners.ActionHandler
import base.ViewBindingActivity

/**
 * Shows the page given in the "url" extra in a WebView.
 */
class PrivacyPolicyActivity :
    ViewBindingActivity<CommanActivityWebviewAllBinding>(CommanActivityWebviewAllBinding::inflate) {

    override fun getActionHandler(): ActionHandler? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding.tvToolbarTitle.text = getString(R.string.privacy_policy)
        ActivityHelper.setupToolbar(this, binding.ivSettings)
        // With no url extra, the WebView is left without a page.
        intent.getStringExtra("url")?.let { binding.wvAll.loadUrl(it) }
    }
}
