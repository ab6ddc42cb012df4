/*
 * Supplies the inflation function that DemoActivity hands to its base activity to build its view
 * binding.
 */
package com.evmerel.safehearing.activities

import android.view.LayoutInflater
import app.binding.ActivityDemoBinding

object DemoInflater : Function1<LayoutInflater, ActivityDemoBinding> {
    override fun invoke(inflater: LayoutInflater): ActivityDemoBinding {
        return ActivityDemoBinding.inflate(inflater)
    }
}
