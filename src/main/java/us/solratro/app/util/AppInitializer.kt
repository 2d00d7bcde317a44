/*
 * Stateless object that passes a context to MobileAds.initialize; nothing is stored or returned.
 */
package us.solratro.app.util

import android.content.Context
import com.google.android.gms.ads.MobileAds

object AppInitializer {
    /**
     * Sets up the ads SDK before any banner or interstitial is requested.
     */
    fun initialize(context: Context) {
        MobileAds.initialize(context)
    }
}
