/*
 * Hosts the main screen. A bottom navigation bar switches one container between image, video and
 * saved gallery fragments, and a side drawer opens about, settings, share and store-rating
 * actions. currentTab records the tab on show so that reselecting it does not rebuild the
 * fragment. On create it runs app initialisation, starts the Observer service when notifications
 * are enabled and no instance exists, and requests a banner ad. Choosing the saved tab also tries
 * to show an interstitial.
 */
package us.solratro.app.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.BottomNavigationView
import android.support.design.widget.NavigationView
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import kotlinx.android.synthetic.main.activity_main.*
import us.solratro.app.Application
import us.solratro.app.R
import us.solratro.app.service.Observer
import us.solratro.app.util.AppInitializer
import us.solratro.app.util.isNotificationEnabled

class MainActivity: AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {

	private lateinit var interstitialAd: InterstitialAd
	/**
	 * Null until the first tab loads; after a rotation it starts null again while the fragment
	 * manager keeps the restored fragment, so the next tab tap always replaces the container.
	 */
	private var currentTab: GalleryFragment.Factory.MediaType? = null

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_main)

		setSupportActionBar(toolbar)
		toolbar.setNavigationIcon(R.drawable.ic_menu_white_24dp)
		supportActionBar?.setDisplayHomeAsUpEnabled(true)

		toolbar.setNavigationOnClickListener {
			drawer.openDrawer(Gravity.START)
		}

		bottomNav.setOnNavigationItemSelectedListener(navListener)

		sideNav.setNavigationItemSelectedListener(this)

		AppInitializer.initialize(this)

		// After a rotation the fragment manager restores the tab that was shown.
		if (savedInstanceState == null) loadImageTab()

		// The service is started only when notifications are enabled in stored settings and
		// getInstance reports no running instance.
		if (Observer.getInstance() == null &&
				isNotificationEnabled(this)) {
			val intent = Intent(this, Observer::class.java)
			startService(intent)
		}

		// The interstitial is created once here but only requested when showInterstitial runs.
		interstitialAd = InterstitialAd(this)
		interstitialAd.adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"

		/**
		 * Adding ad
		 */
		val adRequest = AdRequest.Builder().build()
		adView.loadAd(adRequest)

		adView.setAdListener(object : AdListener() {
			override fun onAdFailedToLoad(errorCode: Int) {
				super.onAdFailedToLoad(errorCode)
				adView.visibility = View.GONE
			}
		});
	}

	/**
	 * Loading is asynchronous, so isLoaded is read right after the request is made; the ad is
	 * shown only if one is already loaded at that moment.
	 */
	private fun showInterstitial() {
		val adRequest = AdRequest.Builder().build()
		interstitialAd.loadAd(adRequest)

		// Loading completed
		if (interstitialAd.isLoaded) {
			interstitialAd.show()
		}
	}

	override fun onResume() {
		super.onResume()
		Application.logEvent("MainActivity")
	}

	/**
	 * Returning true marks the tapped item as selected in the bottom bar; unknown ids return false
	 * and leave the selection as it was.
	 */
	private val navListener = BottomNavigationView.OnNavigationItemSelectedListener {
		when (it.itemId) {
			R.id.bottom_nav_image -> {
				loadImageTab()
				return@OnNavigationItemSelectedListener true
			}

			R.id.bottom_nav_video -> {
				loadVideoTab()
				return@OnNavigationItemSelectedListener true
			}

			R.id.bottom_nav_saved -> {
				// The interstitial is attempted on every tap of the saved item, even when the
				// saved tab is already showing.
				showInterstitial()
				loadSavedTab()
				return@OnNavigationItemSelectedListener true
			}

			else -> {
				return@OnNavigationItemSelectedListener false
			}
		}
	}

	/**
	 * Returns true for every id, handled or not.
	 */
	override fun onNavigationItemSelected(item: MenuItem): Boolean {
		when (item.itemId) {
			R.id.side_nav_about -> {
				val intent = Intent(this, AboutActivity::class.java)
				startActivity(intent)
			}

			R.id.side_nav_settings -> {
				val intent = Intent(this, SettingsActivity::class.java)
				startActivity(intent)
			}

			R.id.side_nav_share -> {
				// Any failure to build or launch the share chooser is silently ignored.
				try {
					val intent = Intent(Intent.ACTION_SEND)
					intent.type = "text/plain"
					intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
					// The shared text is a recommendation line plus a store web link built from
					// this app's package name.
					var sAux = "\nLet me recommend you this application\n\n"
					sAux += "https://play.google.com/store/apps/details?id=$packageName\n"
					intent.putExtra(Intent.EXTRA_TEXT, sAux)
					startActivity(Intent.createChooser(intent, "choose one"))
				} catch (e: Exception) {
				}
			}

			R.id.side_nav_rate -> {
				try {
					// The market scheme needs an app that can open it; without one startActivity
					// throws, and the empty catch swallows it.
					startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
				} catch (e: Exception) {
				}
			}
		}
		return true
	}

	override fun onCreateOptionsMenu(menu: Menu?): Boolean {
		menuInflater.inflate(R.menu.menu_main, menu)

		return super.onCreateOptionsMenu(menu)
	}

	override fun onOptionsItemSelected(item: MenuItem?): Boolean {
		when (item?.itemId) {
			R.id.menu_help -> {
				AlertDialog.Builder(this)
						.setTitle(getString(R.string.instructions))
						.setMessage(R.string.instruction)
						.setCancelable(true)
						.setPositiveButton(getString(R.string.ok_caps), null)
						.show()
			}

			R.id.menu_rate -> {
				try {
					startActivity(Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=$packageName")))
				} catch (e: Exception) {
				}
			}
		}

		return true
	}

	/**
	 * Each tab loader logs the request even when that tab is already current, then returns early
	 * so the container is not rebuilt with a duplicate fragment.
	 */
	private fun loadImageTab() {
		Application.logEvent("loadImage")
		if (currentTab == GalleryFragment.Factory.MediaType.IMAGE) {
			return
		}
		currentTab = GalleryFragment.Factory.MediaType.IMAGE
		// replace removes whatever fragment the container held before adding the new one.
		supportFragmentManager.beginTransaction().replace(R.id.container, GalleryFragment.newInstance(GalleryFragment.Factory.MediaType.IMAGE))
				.commit()
	}

	private fun loadVideoTab() {
		Application.logEvent("loadVideo")
		if (currentTab == GalleryFragment.Factory.MediaType.VIDEO) {
			return
		}
		currentTab = GalleryFragment.Factory.MediaType.VIDEO
		supportFragmentManager.beginTransaction().replace(R.id.container, GalleryFragment.newInstance(GalleryFragment.Factory.MediaType.VIDEO))
				.commit()
	}

	private fun loadSavedTab() {
		Application.logEvent("loadSaved")
		if (currentTab == GalleryFragment.Factory.MediaType.SAVED) {
			return
		}
		currentTab = GalleryFragment.Factory.MediaType.SAVED
		supportFragmentManager.beginTransaction().replace(R.id.container, GalleryFragment.newInstance(GalleryFragment.Factory.MediaType.SAVED))
				.commit()
	}
}
