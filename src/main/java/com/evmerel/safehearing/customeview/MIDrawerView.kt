/*
 * Adapts DrawerLayout's drawer callbacks to a smaller listener that hears only open and close
 * events.
 */
package com.evmerel.safehearing.customeview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.drawerlayout.widget.DrawerLayout

/**
 * DrawerLayout that reports its drawer opening and closing to one MIDrawerListener.
 */
class MIDrawerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    DrawerLayout(context, attrs) {

    interface MIDrawerListener {
        /**
         * Empty default bodies let an implementer override just the event it needs.
         */
        fun onDrawerOpened(drawerView: View) {}
        fun onDrawerClosed(drawerView: View) {}
    }

    fun setMIDrawerListener(listener: MIDrawerListener) {
        // Each call adds another wrapper and none is removed, so every listener passed in keeps
        // receiving events.
        addDrawerListener(object : SimpleDrawerListener() {
            override fun onDrawerOpened(drawerView: View) = listener.onDrawerOpened(drawerView)
            override fun onDrawerClosed(drawerView: View) = listener.onDrawerClosed(drawerView)
        })
    }
}
