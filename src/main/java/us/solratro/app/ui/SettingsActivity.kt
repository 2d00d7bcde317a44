/*
 * Lets the user turn notifications on or off. The switch starts from the stored setting. The save
 * button stores the new value, stops or starts the Observer service to match, then closes the
 * screen.
 */
package us.solratro.app.ui

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import kotlinx.android.synthetic.main.activity_settings.*
import us.solratro.app.Application
import us.solratro.app.R
import us.solratro.app.service.Observer
import us.solratro.app.util.isNotificationEnabled
import us.solratro.app.util.saveNotificationEnabled

class SettingsActivity: AppCompatActivity() {
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_settings)

		setSupportActionBar(toolbar)
		toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp)
		supportActionBar?.setDisplayHomeAsUpEnabled(true)

		toolbar.setNavigationOnClickListener {
			onBackPressed()
		}

		toolbar.title = getString(R.string.settings)

		switch_notification.isChecked = isNotificationEnabled(this)

		btnSave.setOnClickListener { v ->
			saveNotificationEnabled(this, switch_notification.isChecked)

			// Turning off stops the running instance if there is one; turning on starts the
			// service only when no instance exists, so saving while already enabled and running
			// logs nothing and starts nothing.
			if (!switch_notification.isChecked) {
				Application.logEvent("Notification-Off")
				/**
				 * Stop the observer service
				 */
				val observer = Observer.getInstance()
				observer?.stopSelf()
			} else if (Observer.getInstance() == null) {
				Application.logEvent("Notification-On")
				/**
				 * If observer service is null, start it
				 */
				val intent = Intent(this, Observer::class.java)
				startService(intent)
			}

			onBackPressed()
		}
	}

	override fun onResume() {
		super.onResume()
		Application.logEvent("SettingsActivity")
	}
}
