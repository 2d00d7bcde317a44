/*
 * A runnable demo rather than a check, since it asserts nothing. It seeds the statuses folder from
 * a system property, grants storage, launches MainActivity, prints what the screen shows, and
 * renders the window to a PNG. Native graphics mode is what lets draw produce real pixels for the
 * screenshot.
 */
package us.solratro.app

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Environment
import android.os.Looper
import android.support.design.widget.BottomNavigationView
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import us.solratro.app.gallery.GalleryAdapter
import us.solratro.app.ui.MainActivity

/**
 * Starts the app as its user does (README): the files of -Dstatuses go into the statuses folder,
 * the storage permissions are granted, MainActivity is launched from the manifest's Application.
 * Prints the selected tab and the grid's file names or the no-data text; writes target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @Test
    fun start() {
        // System.getProperty gives null when -Dstatuses is missing, and File(null) then throws, so
        // the run needs the property.
        File(System.getProperty("statuses")).copyRecursively(
            File(Environment.getExternalStorageDirectory(), "Whatsapp/Media/.Statuses"))
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val activity = Robolectric.setupActivity(MainActivity::class.java)
        // Runs posted work before any view is read.
        shadowOf(Looper.getMainLooper()).idle()

        val bottomNav = activity.findViewById<BottomNavigationView>(R.id.bottomNav)!!
        // The tab is named by the title of the selected bottom-nav item.
        println("Tab: " + bottomNav.menu.findItem(bottomNav.selectedItemId).title)
        val grid = activity.findViewById<RecyclerView>(R.id.rvList)!!
        if (grid.visibility == View.VISIBLE) {
            (grid.adapter as GalleryAdapter).items.forEach { println(File(it.path).name) }
        } else {
            println(activity.findViewById<TextView>(R.id.tvNoData)!!.text)
        }

        Thread.sleep(1000) // Glide decodes the thumbnails off the main thread
        shadowOf(Looper.getMainLooper()).idle()
        val window = activity.window.decorView
        // The size comes from the laid-out decor view, and createBitmap throws if the width or
        // height is zero.
        val bitmap = Bitmap.createBitmap(window.width, window.height, Bitmap.Config.ARGB_8888)
        window.draw(Canvas(bitmap))
        // PNG is lossless, so the 100 is ignored. The target folder must already exist or
        // outputStream throws.
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
