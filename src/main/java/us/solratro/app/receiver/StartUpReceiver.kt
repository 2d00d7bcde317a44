/*
 * Starts the Observer service after device boot, only when no instance is running and
 * isNotificationEnabled allows it; other broadcasts are ignored.
 */
package us.solratro.app.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import us.solratro.app.service.Observer
import us.solratro.app.util.isNotificationEnabled

class StartUpReceiver: BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if(intent != null
                && intent.action != null
                && intent.action == Intent.ACTION_BOOT_COMPLETED) {
            // getInstance is non-null only between the service's onStartCommand and onDestroy, so
            // this avoids a second start.
            if(Observer.getInstance() == null){
                if(isNotificationEnabled(context!!)) {
                    val serviceIntent = Intent(context, Observer::class.java)
                    context.startService(serviceIntent)
                }
            }
        }
    }
}
