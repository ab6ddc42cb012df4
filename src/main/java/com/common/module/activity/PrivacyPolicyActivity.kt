package com.common.module.activity

import android.os.Bundle
import android.view.View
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
        binding.ivSettings.visibility = View.VISIBLE
        binding.ivSettings.setOnClickListener { onBackPressed() }
        intent.getStringExtra("url")?.let { binding.wvAll.loadUrl(it) }
    }
}
