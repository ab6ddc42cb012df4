/*
 * Shows the license and credits HTML bundled under the assets "license" folder in a WebView, with
 * a toolbar whose icon goes back. init sets the toolbar, side margins and status bar colour.
 * loadUrl then enables zoom and wide-viewport fitting and loads each matching asset file.
 */
package com.evmerel.safehearing.activities

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.common.module.databinding.CommanActivityWebviewAllBinding
import com.evmerel.safehearing.R
import listeners.ActionHandler
import base.ViewBindingActivity

class LicenseDetailActivity :
    ViewBindingActivity<CommanActivityWebviewAllBinding>(CommanActivityWebviewAllBinding::inflate) {
    override fun getActionHandler(): ActionHandler? {
        return null
    }

    private fun init() {
        setUpToolbar()
        val params = binding.wvAll.layoutParams as ViewGroup.MarginLayoutParams
        // Margin values are raw pixels, not dp.
        params.setMargins(20, 0, 20, 0)
        binding.wvAll.setLayoutParams(params)
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary))
        loadUrl()
    }

    private fun loadUrl() {
        binding.wvAll.clearCache(true)
        binding.wvAll.settings.builtInZoomControls = true
        // setInitialScale takes a percentage. Overview mode with a wide viewport lets the page fit
        // the screen width.
        binding.wvAll.setInitialScale(2)
        binding.wvAll.settings.loadWithOverviewMode = true
        binding.wvAll.settings.useWideViewPort = true

        try {
            val assetManager = this.assets
            val files = assetManager.list("license")
            // Add all html files
            if (files != null) {
                // Each match loads into the same WebView, so the page shown is the last matching
                // file in listing order.
                for (fileName in files) {
                    if (!TextUtils.isEmpty(fileName) && fileName.endsWith(".html")) {
                        binding.wvAll.loadUrl("file:///android_asset/license/" + fileName)
                    }
                }
            }
        } catch (e: Exception) {
            // If the asset listing fails, the error is printed and the WebView stays empty.
            e.printStackTrace()
        }
    }

    private fun setUpToolbar() {
        binding.tvToolbarTitle.text = getString(R.string.license_credits)
        binding.ivSettings.visibility = View.VISIBLE
        binding.ivSettings.setOnClickListener { onBackPressed() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }
}
