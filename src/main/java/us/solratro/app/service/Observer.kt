/*
 * Runs a started service that polls a status folder on external storage every five seconds and
 * posts a notification when a file newer than the stored timestamp appears. onStartCommand records
 * the instance and posts a self-rescheduling runnable on the handler, which compares file times
 * against getLastModified and advances them with saveLastModified. showNotification registers the
 * channel first, and onDestroy cancels pending polls and clears the instance that StartUpReceiver
 * checks.
 */
package us.solratro.app.service

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.IBinder
import android.support.v4.app.NotificationCompat
import android.support.v4.app.NotificationManagerCompat
import android.support.v4.content.ContextCompat
import java.io.File
import us.solratro.app.R
import us.solratro.app.ui.MainActivity
import us.solratro.app.util.getLastModified
import us.solratro.app.util.saveLastModified

class Observer : Service(){
    private val channelId = "miscelleneous"
    /**
     * Created with the looper of the thread that constructs the service, so each poll runs on that
     * thread.
     */
    private val handler = Handler()

    companion object {
        // Set in onStartCommand and cleared in onDestroy, so it is non-null only while the service
        // is started.
        private var instance: Observer? = null
        fun getInstance(): Observer? = instance
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        instance = this
        // Polls the status folder every 5 seconds and notifies when a newer file shows up
        val runnable = object: Runnable{
            override fun run() {
                if (ContextCompat.checkSelfPermission(this@Observer, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this@Observer, Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                    val statusPath =
                        Environment.getExternalStorageDirectory().toString() + "/Whatsapp/Media/.Statuses"
                    val statuses = File(statusPath)
                    // A stored value of 0 is treated as no timestamp yet and selects the first-run
                    // branch below.
                    val lastmodified = getLastModified(this@Observer)
                    if (!statuses.exists()) {
                        statuses.mkdirs()
                    }
                    val statusFiles = statuses.list()
                    if (statusFiles != null) {
                        if (lastmodified != 0L) {
                            for (statusName in statusFiles) {
                                val file = File(statuses.path + "/" + statusName)
                                // Only the first newer file in list order is recorded before
                                // breaking; e.g. stored 250 with files at 300 then 400 saves 300
                                // and notifies, and the next poll sees 400 and notifies again.
                                if (file.lastModified() > lastmodified) {
                                    saveLastModified(this@Observer, file.lastModified())
                                    showNotification()
                                    break
                                }
                            }
                        } else{
                            // First run: only remember the newest timestamp
                            var max: Long = 0
                            // Example: files modified at 100 and 250 store 250, so files already
                            // present raise no notification.
                            statusFiles.forEach { statusName ->
                                max = Math.max(File(statuses.path + "/" + statusName).lastModified(), max)
                            }
                            saveLastModified(this@Observer, max)
                        }
                        handler.postDelayed(this, 5000)
                    }
                } else{
                    // Without both storage permissions nothing is read; the check repeats every
                    // five seconds until they are granted.
                    handler.postDelayed(this, 5000)
                }
            }
        }
        handler.post(runnable)
        // Asks the system to recreate the service after it is killed, which restarts polling.
        return Service.START_STICKY
    }

    private fun showNotification(){
        createNotificationChannel()
        // Request code 101 with FLAG_UPDATE_CURRENT reuses one PendingIntent that opens
        // MainActivity.
        val pIntent = PendingIntent.getActivity(this, 101, Intent(this,
            MainActivity::class.java), PendingIntent.FLAG_UPDATE_CURRENT, null)
        val noti = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.drawable.notification_icon)
            .setContentTitle(getString(R.string.new_image_video_available))
            .setContentText(getString(R.string.click_to_save_them))
            .setContentIntent(pIntent)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .build()
        // The fixed id 101 replaces any earlier notification instead of adding another.
        NotificationManagerCompat.from(this).notify(101, noti)
    }

    private fun createNotificationChannel() {
        // Channels only exist from Android O; older versions post without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = getString(R.string.channel_name)
            val descriptionText = getString(R.string.channel_description)
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val channel = NotificationChannel(channelId, name, importance).apply {
                description = descriptionText
            }
            val notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Passing null removes every queued poll, ending the loop.
        handler.removeCallbacksAndMessages(null)
        instance = null
    }

    /**
     * Binding is not supported; the service is only started.
     */
    override fun onBind(intent: Intent?): IBinder? = null
}
