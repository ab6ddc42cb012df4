package com.evmerel.safehearing.activities

import android.view.LayoutInflater
import app.binding.ActivityDemoBinding
import functions.SingleArgFunction

/**
 * Supplies the binding inflation step to the base activity constructor.
 */
object DemoInflater : SingleArgFunction<LayoutInflater, ActivityDemoBinding> {
    override fun invoke(param: LayoutInflater): ActivityDemoBinding {
        return ActivityDemoBinding.inflate(param)
    }
}
