/*
 * Displays one status media item full screen. The item is decoded from a JSON intent extra and
 * shown either as an image loaded with Glide or as a video in a video view. A "SAVED" intent flag
 * decides whether the first menu action saves the file or deletes it. After a delete the activity
 * returns RESULT_OK and closes. A banner ad is requested and hidden if it fails to load.
 */
package us.solratro.app.ui

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.support.v4.view.ViewCompat
import android.support.v7.app.AppCompatActivity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.MediaController
import android.widget.Toast
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import kotlinx.android.synthetic.main.activity_full_screen.*
import us.solratro.app.Application
import us.solratro.app.R
import us.solratro.app.model.StatusItem
import us.solratro.app.util.GlideApp
import us.solratro.app.util.deleteFile
import us.solratro.app.util.getMediaType
import us.solratro.app.util.saveFile
import us.solratro.app.util.shareFile
import java.io.File

class FullScreenActivity: AppCompatActivity() {

	private var saved = false
	private var mediaItem: StatusItem? = null

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_full_screen)

		setSupportActionBar(toolbar)
		toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp)
		supportActionBar?.setDisplayHomeAsUpEnabled(true)

		toolbar.setNavigationOnClickListener {
			onBackPressed()
		}


		// The "IMAGE" extra is tried first and "VIDEO" only when that parse yields null; the
		// resulting item feeds the toolbar title, the media display and the menu actions.
		mediaItem = StatusItem.fromJson(intent?.getStringExtra("IMAGE"))
		if (mediaItem == null) {
			mediaItem = StatusItem.fromJson(intent?.getStringExtra("VIDEO"))
		}
		toolbar.title = File(mediaItem?.path).name

		ViewCompat.setTransitionName(ivImage, intent.getStringExtra("TNAME"))
		// The image or video branch is chosen from the file itself, not from which extra carried
		// the item.
		if (getMediaType(File(mediaItem?.path)) == GalleryFragment.Factory.MediaType.IMAGE) {
			GlideApp.with(this)
					.load(mediaItem?.path)
					.into(ivImage)
		} else {
			ivImage.visibility = View.GONE
			vb.visibility = View.VISIBLE

			// The path becomes a URI by prefixing the file scheme; the media controller is
			// attached and playback started only once the video reports it is prepared.
			vb.setVideoURI(Uri.parse("file://" + mediaItem?.path))
			vb.setOnPreparedListener {
				val mediaController = MediaController(this)
				vb.setMediaController(mediaController)
				mediaController.setAnchorView(vb)
				vb.start()
			}
		}

		/**
		 * Whether the shown file is already saved
		 */
		saved = intent.getBooleanExtra("SAVED", false)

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

	override fun onResume() {
		super.onResume()
		Application.logEvent("FullScreenActivity")
	}

	override fun onCreateOptionsMenu(menu: Menu?): Boolean {
		menuInflater.inflate(R.menu.menu_full_screen, menu)

		// When the file is already saved, the first menu item shows a delete icon, matching the
		// delete branch in onOptionsItemSelected.
		if (saved && menu != null) {
			menu.getItem(0)?.setIcon(R.drawable.ic_delete_white_24dp)
		}

		return super.onCreateOptionsMenu(menu)
	}

	override fun onOptionsItemSelected(item: MenuItem?): Boolean {
		// With no parsed item, every menu selection is consumed without doing anything.
		if (mediaItem == null) {
			return true
		}

		when (item?.itemId) {
			R.id.menu_share -> {
				shareFile(this, File(mediaItem?.path))
			}

			R.id.menu_save -> {
				if (!saved) {
					saveFile(this, File(mediaItem?.path))
					Toast.makeText(this, getString(R.string.saved_to), Toast
							.LENGTH_SHORT).show()
				} else {
					deleteFile(this, File(mediaItem?.path))
					Toast.makeText(this, getString(R.string.deleted), Toast
							.LENGTH_SHORT).show()
					// RESULT_OK tells the launching screen that the file was deleted before this
					// activity closes.
					setResult(Activity.RESULT_OK)
					onBackPressed()
				}
			}
		}

		return true
	}
}
