// Stand-in for Fabric, the crash-reporting host, which no registry here serves: it takes the kits
// and sends nothing.
package io.fabric.sdk.android

import android.content.Context

object Fabric {
    /**
     * Returns nothing, unlike Fabric, whose with returns the instance.
     */
    @JvmStatic
    fun with(context: Context, vararg kits: Any) {}
}
