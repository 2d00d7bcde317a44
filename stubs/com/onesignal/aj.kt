// Stand-in for the OneSignal push-notification SDK, which no registry here serves: the builder
// takes its options and init does nothing, as there is no push server.
package com.onesignal

import android.content.Context

class aj {
    enum class k { Notification }

    class Builder(val context: Context) {
        fun a(displayOption: k): Builder = this
        fun a(enabled: Boolean): Builder = this
        fun a() {}
    }

    companion object {
        fun b(context: Context): Builder = Builder(context)
    }
}
