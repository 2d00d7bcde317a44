/*
 * Custom Android Application whose onCreate sets up OneSignal push notifications, showing them as
 * notifications even while the app is in focus, and then starts Fabric with Crashlytics. A
 * companion function records named custom events through Answers.
 */
package us.solratro.app

import com.crashlytics.android.Crashlytics
import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.CustomEvent
import com.onesignal.OneSignal
import io.fabric.sdk.android.Fabric

class Application : android.app.Application() {


    override fun onCreate() {
        super.onCreate()
        OneSignal
                .startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .init()

        initCrashlytics()
    }

    private fun initCrashlytics() {
        Fabric.with(this, Crashlytics())
    }

    companion object {
        /**
         * Callable statically from any screen, e.g. Application.logEvent("share").
         */
        fun logEvent(event: String) {
            Answers.getInstance().logCustom(CustomEvent(event))
        }
    }
}
