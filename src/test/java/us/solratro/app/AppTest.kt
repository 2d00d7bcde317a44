/*
 * Robolectric tests that drive the app's screens, its Observer service and its boot receiver
 * against a shadowed external storage. Helpers create files there (statuses in the statuses
 * folder, copies in StatusSaver), grant both storage permissions, launch MainActivity on a chosen
 * tab, and advance the main looper so posted and delayed work runs. Each test then reads state
 * back from views, from the shadow application's started activities and services, from shared
 * preferences, the log and the notification manager. Lists only load when the permissions are
 * granted, so tests call grant() before launching unless they test the permission request itself.
 */
package us.solratro.app

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.support.design.widget.BottomNavigationView
import android.support.design.widget.NavigationView
import android.support.v4.view.ViewCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.Switch
import android.widget.TextView
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import us.solratro.app.gallery.GalleryAdapter
import us.solratro.app.model.StatusItem
import us.solratro.app.receiver.StartUpReceiver
import us.solratro.app.service.Observer
import us.solratro.app.ui.AboutActivity
import us.solratro.app.ui.FullScreenActivity
import us.solratro.app.ui.GalleryFragment
import us.solratro.app.ui.MainActivity
import us.solratro.app.ui.SettingsActivity
import us.solratro.app.util.getLastModified
import us.solratro.app.util.isNotificationEnabled
import us.solratro.app.util.saveNotificationEnabled

@RunWith(RobolectricTestRunner::class)
class AppTest {
    /**
     * These are getters, so each use reads the current application and storage root instead of
     * values captured when the instance was built.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val saved get() = File(Environment.getExternalStorageDirectory(), "StatusSaver")

    /**
     * Creates the parent folders, writes the file's name as its content and sets its modification
     * time. Every file gets the same fixed millisecond value unless a time is passed.
     */
    private fun file(dir: String, name: String, modified: Long = 1_600_000_000_000L) =
        File(Environment.getExternalStorageDirectory(), "$dir/$name").apply {
            // The mkdirs result is ignored because the folder may already exist from an earlier
            // file.
            parentFile!!.mkdirs(); writeText(name); setLastModified(modified)
        }

    /**
     * Files placed here are what the app's status listing and the Observer read.
     */
    private fun status(name: String, modified: Long = 1_600_000_000_000L) = file("Whatsapp/Media/.Statuses", name, modified)

    /**
     * This only grants on the application. An activity already waiting for an answer must still be
     * sent onRequestPermissionsResult.
     */
    private fun grant() = shadowOf(app).grantPermissions(
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /**
     * Moves the main looper's clock forward by the given seconds, running posted and delayed work
     * such as AdView's posted load failure.
     */
    private fun idle(seconds: Long = 1) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /**
     * Setting the selected id fires the bottom navigation listener, and idle then lets the
     * resulting load finish.
     */
    private fun main(tab: Int? = null) = Robolectric.setupActivity(MainActivity::class.java).also {
        if (tab != null) it.findViewById<BottomNavigationView>(R.id.bottomNav)!!.selectedItemId = tab
        idle()
    }

    /**
     * Gives null instead of failing when the grid has no adapter yet. Names are sorted because the
     * listing order is unspecified.
     */
    private fun names(a: Activity) = (a.findViewById<RecyclerView>(R.id.rvList)!!.adapter as GalleryAdapter?)
        ?.items?.map { File(it.path).name }?.sorted()

    /**
     * Acts on whichever cell is laid out first.
     */
    private fun cell(a: Activity, id: Int) = a.findViewById<RecyclerView>(R.id.rvList)!!.getChildAt(0).findViewById<View>(id)!!

    private fun noData(a: Activity) = a.findViewById<View>(R.id.tvNoData)!!.visibility == View.VISIBLE

    /**
     * Each call removes the next started intent from the queue, so the calls must follow the order
     * in which activities were started.
     */
    private fun started(a: Activity) = shadowOf(a).nextStartedActivity

    /**
     * Unwraps a chooser by taking the real intent from its EXTRA_INTENT.
     */
    private fun chosen(a: Activity) = started(a).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!

    @Test
    fun appStartAndMainScreen() {
        // Expects the images tab selected by default, the banner view gone, and the Observer
        // started because notifications default to on.
        assertTrue(app is Application)
        grant()
        val a = main()
        assertEquals(R.id.bottom_nav_image, a.findViewById<BottomNavigationView>(R.id.bottomNav)!!.selectedItemId)
        assertEquals(View.GONE, a.findViewById<View>(R.id.adView)!!.visibility)
        assertEquals(Observer::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        // The navigation button is taken as the toolbar's first ImageButton child, and clicking it
        // should open the drawer.
        val toolbar = a.findViewById<Toolbar>(R.id.toolbar)!!
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()
        idle()
        val drawer = a.findViewById<DrawerLayout>(R.id.drawer)!!
        drawer.computeScroll() // no frames are drawn here, so the slide is settled by hand
        idle()
        assertTrue(drawer.isDrawerOpen(Gravity.START))
        a.findViewById<BottomNavigationView>(R.id.bottomNav)!!.selectedItemId = R.id.bottom_nav_saved
        idle()
        // Switching to the saved tab leaves StatusSaver existing as a folder and, while it is
        // empty, shows the no-data view.
        assertTrue(saved.isDirectory && noData(a))
        // The Answers class logs each event name under the "Answers" tag, so analytics calls are
        // checked through the log.
        assertTrue(ShadowLog.getLogsForTag("Answers").map { it.msg }
            .containsAll(listOf("loadImage", "MainActivity", "loadSaved")))
    }

    @Test
    fun observerIsNotStartedWhenNotificationsAreOff() {
        // Notifications are switched off before launch, so MainActivity must start no service.
        saveNotificationEnabled(app, false)
        main()
        assertNull(shadowOf(app).nextStartedService)
    }

    @Test
    fun imagesTabAsksForStorageThenListsImages() {
        // e.JPG is expected to be missing below, because the extension match is case-sensitive.
        listOf("a.jpg", "b.png", "c.gif", "d.mp4", "e.JPG").forEach { status(it) }
        val a = main()
        assertTrue(noData(a))
        // Nothing was granted at launch, so the activity asked for permissions, and the test
        // replays the answer.
        val request = shadowOf(a).lastRequestedPermission
        grant()
        // intArrayOf(0, 0) is two PERMISSION_GRANTED results, one for each requested permission.
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(0, 0))
        idle()
        assertEquals(listOf("a.jpg", "b.png", "c.gif"), names(a))
        assertFalse(noData(a))
    }

    @Test
    fun videosTabListsTheOtherFilesWithPlayMark() {
        grant()
        // .nomedia is created to check that it is filtered out and not shown as a video.
        status("a.jpg"); status("v.mp4"); status(".nomedia")
        val a = main(R.id.bottom_nav_video)
        assertEquals(listOf("v.mp4"), names(a))
        // Video cells show the play overlay.
        assertEquals(View.VISIBLE, cell(a, R.id.ivPlay).visibility)
    }

    @Test
    fun emptyImagesTabShowsNoData() {
        grant()
        assertTrue(noData(main()))
    }

    @Test
    fun savedTabDeletesFromCellAndFromFullScreen() {
        grant()
        file("StatusSaver", "s.jpg"); file("StatusSaver", "t.jpg")
        val a = main(R.id.bottom_nav_saved)
        assertEquals(listOf("s.jpg", "t.jpg"), names(a))
        // Saved cells hide download and share and offer delete instead.
        assertEquals(View.GONE, cell(a, R.id.ivDownload).visibility)
        assertEquals(View.GONE, cell(a, R.id.ivShare).visibility)
        cell(a, R.id.ivDelete).performClick()
        // Deleting from the cell removes both the file and the grid item, so the one remaining
        // file matches the one remaining name.
        assertEquals(1, saved.list()!!.size)
        assertEquals(saved.list()!!.toList(), names(a))
        idle()
        cell(a, R.id.ivFullScreen).performClick()
        val open = started(a)
        // menu_save on a saved file deletes it, because saveFile finds a copy with that name
        // already in StatusSaver.
        assertTrue(open.getBooleanExtra("SAVED", false))
        val full = Robolectric.buildActivity(FullScreenActivity::class.java, open).setup().get()
        shadowOf(full).clickMenuItem(R.id.menu_save)
        assertEquals(0, saved.list()!!.size)
        assertEquals(Activity.RESULT_OK, shadowOf(full).resultCode)
        assertTrue(full.isFinishing)
        // The result is fed back by hand so the main screen reloads and finds the folder empty.
        shadowOf(a).receiveResult(open, Activity.RESULT_OK, null)
        assertTrue(noData(a))
    }

    @Test
    fun cellActionsSaveShareAndOpen() {
        grant()
        val path = status("a.jpg").path
        val a = main()
        cell(a, R.id.ivDownload).performClick()
        assertTrue(File(saved, "a.jpg").exists())
        // A toast confirms the save.
        assertEquals(app.getString(R.string.saved_to), ShadowToast.getTextOfLatestToast())
        // The second download click removes the copy, because saveFile toggles.
        cell(a, R.id.ivDownload).performClick()
        assertFalse(File(saved, "a.jpg").exists())
        cell(a, R.id.ivShare).performClick()
        val share = chosen(a)
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("image/jpeg", share.type)
        assertEquals(Uri.parse("file://$path"), share.getParcelableExtra(Intent.EXTRA_STREAM))
        // Clicking the cell itself, not an icon, opens full screen with the item as JSON and its
        // path as the transition name.
        a.findViewById<RecyclerView>(R.id.rvList)!!.getChildAt(0).performClick()
        val open = started(a)
        assertEquals(FullScreenActivity::class.java.name, open.component!!.className)
        assertEquals(path, StatusItem.fromJson(open.getStringExtra("IMAGE"))!!.path)
        assertEquals(path, open.getStringExtra("TNAME"))
    }

    @Test
    fun fullScreenShowsSavesAndSharesImageAndPlaysVideo() {
        grant()
        val image = status("a.jpg")
        // Built by hand with the extras MainActivity sends: the item as JSON under IMAGE and its
        // path under TNAME.
        val full = Robolectric.buildActivity(FullScreenActivity::class.java, Intent(app, FullScreenActivity::class.java)
            .putExtra("IMAGE", StatusItem(image.path, GalleryFragment.Factory.MediaType.IMAGE).toJson())
            .putExtra("TNAME", image.path)).setup().get()
        idle()
        // The title is the file name, and the image view carries the path as its transition name.
        assertEquals("a.jpg", full.findViewById<Toolbar>(R.id.toolbar)!!.title)
        assertEquals(image.path, ViewCompat.getTransitionName(full.findViewById(R.id.ivImage)!!))
        assertEquals(View.GONE, full.findViewById<View>(R.id.adView)!!.visibility)
        shadowOf(full).clickMenuItem(R.id.menu_save)
        assertTrue(File(saved, "a.jpg").exists())
        shadowOf(full).clickMenuItem(R.id.menu_share)
        assertEquals("image/jpeg", chosen(full).type)

        // Passing VIDEO instead of IMAGE switches the screen to the video view and hides the image
        // view.
        val video = Robolectric.buildActivity(FullScreenActivity::class.java, Intent(app, FullScreenActivity::class.java)
            .putExtra("VIDEO", StatusItem(status("v.mp4").path, GalleryFragment.Factory.MediaType.VIDEO).toJson()))
            .setup().get()
        assertEquals(View.VISIBLE, video.findViewById<View>(R.id.vb)!!.visibility)
        assertEquals(View.GONE, video.findViewById<View>(R.id.ivImage)!!.visibility)
    }

    @Test
    fun settingsSaveStoresTheSwitchAndStartsOrStopsObserver() {
        // Starting with notifications off gives the switch a known initial state to check.
        saveNotificationEnabled(app, false)
        val on = Robolectric.setupActivity(SettingsActivity::class.java)
        assertEquals(app.getString(R.string.settings), on.findViewById<Toolbar>(R.id.toolbar)!!.title)
        val switch = on.findViewById<Switch>(R.id.switch_notification)!!
        assertFalse(switch.isChecked)
        switch.isChecked = true
        // Save stores the switch, finishes the screen and, when the switch is on, starts the
        // Observer.
        on.findViewById<Button>(R.id.btnSave)!!.performClick()
        assertTrue(isNotificationEnabled(app) && on.isFinishing)
        assertEquals(Observer::class.java.name, shadowOf(app).nextStartedService.component!!.className)

        // The Observer must be running so that switching off can be seen to stop it.
        val observer = Robolectric.buildService(Observer::class.java).create().startCommand(0, 0)
        val off = Robolectric.setupActivity(SettingsActivity::class.java)
        off.findViewById<Switch>(R.id.switch_notification)!!.isChecked = false
        off.findViewById<Button>(R.id.btnSave)!!.performClick()
        assertFalse(isNotificationEnabled(app))
        // Switching off makes the running service stop itself.
        assertTrue(shadowOf(observer.get()).isStoppedBySelf)
        observer.destroy()
    }

    @Test
    fun aboutShowsNameAndVersion() {
        val a = Robolectric.setupActivity(AboutActivity::class.java)
        // An exact string, so changing the name or the version text breaks this test.
        assertEquals("Status Saver v1.0", a.findViewById<TextView>(R.id.tv_app_version)!!.text.toString())
        assertEquals(app.getString(R.string.about), a.findViewById<Toolbar>(R.id.toolbar)!!.title)
    }

    @Test
    fun sideDrawerAndOptionsMenu() {
        val a = main()
        val menu = a.findViewById<NavigationView>(R.id.sideNav)!!.menu
        // Runs each side-menu item's handler in turn, and started() takes the matching intent
        // after each one.
        menu.performIdentifierAction(R.id.side_nav_about, 0)
        assertEquals(AboutActivity::class.java.name, started(a).component!!.className)
        menu.performIdentifierAction(R.id.side_nav_settings, 0)
        assertEquals(SettingsActivity::class.java.name, started(a).component!!.className)
        menu.performIdentifierAction(R.id.side_nav_share, 0)
        // Share sends text containing the store listing, and rate opens the market URI.
        assertTrue(chosen(a).getStringExtra(Intent.EXTRA_TEXT)!!.contains("details?id=us.solratro.app"))
        menu.performIdentifierAction(R.id.side_nav_rate, 0)
        assertEquals(Uri.parse("market://details?id=us.solratro.app"), started(a).data)

        // In the options menu, help shows a dialog with the instruction text and rate opens the
        // same market URI.
        shadowOf(a).clickMenuItem(R.id.menu_help)
        val help = ShadowDialog.getLatestDialog()
        assertTrue(help.isShowing)
        assertEquals(app.getString(R.string.instruction), help.findViewById<TextView>(android.R.id.message)!!.text.toString())
        shadowOf(a).clickMenuItem(R.id.menu_rate)
        assertEquals(Uri.parse("market://details?id=us.solratro.app"), started(a).data)
    }

    @Test
    fun observerStoresBaselineThenNotifiesOfNewerStatus() {
        grant()
        // One existing status sets the baseline, and no notification is expected for it.
        status("old.jpg", 1_600_000_000_000L)
        val observer = Robolectric.buildService(Observer::class.java).create().startCommand(0, 0)
        idle()
        // On start the Observer stores the newest modification time it finds, without notifying.
        assertEquals(1_600_000_000_000L, getLastModified(app))
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        assertTrue(shadowOf(manager).allNotifications.isEmpty())

        // This file is 10,000 ms (ten seconds) newer, and five seconds of looper time is enough
        // here for the Observer to notice it.
        status("new.jpg", 1_600_000_010_000L)
        idle(5)
        assertEquals(1_600_000_010_000L, getLastModified(app))
        // single() fails if no notification or several were posted. Its tap target is
        // MainActivity, and exactly one channel exists.
        val notification = shadowOf(manager).allNotifications.single()
        assertEquals(MainActivity::class.java.name, shadowOf(notification.contentIntent).savedIntent.component!!.className)
        assertEquals(1, manager.notificationChannels.size)
        observer.destroy()
    }

    @Test
    fun bootStartsObserverAndOtherActionsAreIgnored() {
        // Calling onReceive directly with an unrelated action must start nothing.
        StartUpReceiver().onReceive(app, Intent(Intent.ACTION_USER_PRESENT))
        assertNull(shadowOf(app).nextStartedService)
        // Boot is sent as a real broadcast, so the receiver's manifest registration is exercised
        // too.
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        idle()
        assertEquals(Observer::class.java.name, shadowOf(app).nextStartedService.component!!.className)
    }
}
