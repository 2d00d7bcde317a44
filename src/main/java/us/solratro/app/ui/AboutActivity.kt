/*
 * Shows an about screen with a back-navigating toolbar and a text view that displays the app name
 * followed by the installed version name from the package manager. Each resume logs a screen
 * event.
 */
package us.solratro.app.ui

import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import kotlinx.android.synthetic.main.activity_about.*
import us.solratro.app.Application
import us.solratro.app.R

class AboutActivity: AppCompatActivity() {

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_about)

		setSupportActionBar(toolbar)
		toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp)
		supportActionBar?.setDisplayHomeAsUpEnabled(true)

		toolbar.setNavigationOnClickListener {
			onBackPressed()
		}

		toolbar.title = getString(R.string.about)
		// If the package lookup throws, the stack trace is printed and the version text keeps
		// whatever the layout set.
		try {
			val pInfo = packageManager.getPackageInfo(packageName, 0)
			val versionName = pInfo.versionName
			tv_app_version.text = "${getString(R.string.app_name)} v$versionName"
		} catch (e: PackageManager.NameNotFoundException) {
			e.printStackTrace()
		}
	}

	override fun onResume() {
		super.onResume()
		Application.logEvent("AboutActivity")
	}
}
