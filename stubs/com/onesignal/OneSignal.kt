// Stand-in for the OneSignal push-notification SDK, which no registry here serves: the builder
// takes its options and init does nothing, as there is no push server.
package com.onesignal

import android.content.Context

class OneSignal {
    enum class OSInFocusDisplayOption { Notification }

    class Builder(val context: Context) {
        /**
         * Ignores the option, unlike OneSignal, which applies it.
         */
        fun inFocusDisplaying(displayOption: OSInFocusDisplayOption): Builder = this
        fun unsubscribeWhenNotificationsAreDisabled(enabled: Boolean): Builder = this
        fun init() {}
    }

    companion object {
        fun startInit(context: Context): Builder = Builder(context)
    }
}
