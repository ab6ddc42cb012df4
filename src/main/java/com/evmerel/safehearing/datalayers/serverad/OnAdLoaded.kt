package com.evmerel.safehearing.datalayers.serverad

/**
 * Answer of the ad server: isPro is true once ads were removed.
 */
interface OnAdLoaded {
    fun adLoad(isPro: Boolean)
}
