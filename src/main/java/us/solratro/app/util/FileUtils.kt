/*
 * Keeps the app's two settings in the private "status" preferences file and handles media files in
 * the statuses folder of external storage. loadStatuses lists that folder into StatusItems typed
 * by getMediaType, and getImages and getVideos each filter their own fresh listing, so every call
 * rereads the disk. saveFile, deleteFile and shareFile act on one file: the first two work on a
 * same-named copy under StatusSaver and scan it so galleries update, and the last hands a file URI
 * to a chooser. All three return at once on null, swallow any exception, and otherwise log an
 * analytics event.
 */
package us.solratro.app.util

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Environment
import android.support.v4.content.ContextCompat
import java.io.File
import us.solratro.app.Application
import us.solratro.app.R
import us.solratro.app.model.StatusItem
import us.solratro.app.ui.GalleryFragment

/**
 * The Observer reads this back and treats 0 as "nothing recorded yet".
 */
fun saveLastModified(context: Context, lastModified: Long) {
    // Every helper here opens the same "status" file, so this key is the one getLastModified
    // reads.
    val prefs = context.getSharedPreferences("status", Context.MODE_PRIVATE)
    val edit = prefs.edit()
    edit.putLong("lastmodified", lastModified)
    // apply writes to disk in the background, but a read in this process right afterwards already
    // sees the new value.
    edit.apply()
}

/**
 * AppTest shows that storing false here keeps MainActivity from starting the Observer at launch.
 */
fun saveNotificationEnabled(context: Context, enabled: Boolean){
    val prefs = context.getSharedPreferences("status", Context.MODE_PRIVATE)
    val edit = prefs.edit()
    edit.putBoolean("notification_enabled", enabled)
    edit.apply()
}

fun getLastModified(context: Context): Long {
    val prefs = context.getSharedPreferences("status", Context.MODE_PRIVATE)
    // Reads the key saveLastModified writes, so a fresh install gets 0L.
    return prefs.getLong("lastmodified", 0L)
}

/**
 * Notifications are on until the user turns them off.
 */
fun isNotificationEnabled(context: Context): Boolean {
    val prefs = context.getSharedPreferences("status", Context.MODE_PRIVATE)
    return prefs.getBoolean("notification_enabled", true)
}

/**
 * Returns an empty list when either storage permission is missing or the folder cannot be listed,
 * because listFiles gives null.
 */
private fun loadStatuses(context: Context): List<StatusItem> {
    val statusItemList = ArrayList<StatusItem>()
    // Both permissions are required, so on first launch the images tab shows no data until the
    // permission result arrives.
    if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        == PackageManager.PERMISSION_GRANTED
        && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
        == PackageManager.PERMISSION_GRANTED) {
        // The path is fixed under the external storage root, and no other location is searched.
        val statusPath =
            Environment.getExternalStorageDirectory().toString() + "/Whatsapp/Media/.Statuses"
        val statuses = File(statusPath)
        // The folder's hidden .nomedia marker is not a status.
        val statusFiles = statuses.listFiles { file -> file.name != ".nomedia" }
        // Entries come in listFiles order, which is unspecified, so the tests sort names before
        // comparing. Subfolders are not filtered out and are typed by their names like files.
        statusFiles?.forEach { file ->
            val path = file.path
            val type = getMediaType(file)
            val statusItem = StatusItem(path, type)
            statusItemList.add(statusItem)
        }
    }
    return statusItemList
}

/**
 * Examples: "c.gif" gives IMAGE, while "e.JPG" and "f", which has no extension, both give VIDEO.
 */
fun getMediaType(file: File): GalleryFragment.Factory.MediaType {
    // The match is case-sensitive. Any other extension, or none, counts as video.
    val type: GalleryFragment.Factory.MediaType = if (file.extension == "jpg" || file.extension == "png" || file.extension == "gif") {
        GalleryFragment.Factory.MediaType.IMAGE
    } else {
        GalleryFragment.Factory.MediaType.VIDEO
    }
    return type
}

/**
 * Keeps the order of loadStatuses and rereads the folder on each call.
 */
fun getImages(context: Context): List<StatusItem> {
    val statuses = loadStatuses(context)
    val images = statuses
        .filter { it.type == GalleryFragment.Factory.MediaType.IMAGE }
        .toCollection(ArrayList())
    return images
}


// Saving a file that is already saved removes the saved copy instead
fun saveFile(context: Context, file: File?) {
    if (file == null) return
    // All failures are swallowed, and the "Save" event is logged either way.
    try {
        // The target is StatusSaver/<name>, so two statuses with the same file name share one
        // saved slot.
        val fileToDelete = File(Environment.getExternalStorageDirectory().toString()
            + "/StatusSaver/" + file.name)
        // If a copy with this name already exists, it is deleted and nothing is copied.
        if (fileToDelete.exists()) {
            fileToDelete.delete()
        } else {
            // The StatusSaver folder is not created here, because copyTo creates missing parent
            // directories of its target.
            val finalFile = File(Environment.getExternalStorageDirectory().toString()
                + "/StatusSaver/" + file.name)
            // copyTo does not overwrite. An existing target throws and is caught below.
            file.copyTo(finalFile)
            // Registers the new copy with the media store so galleries show it.
            MediaScannerConnection.scanFile(
                context, arrayOf(
                    finalFile.path
                ), arrayOf(
                    if (getMediaType(file) == GalleryFragment.Factory.MediaType.IMAGE) "image/*" else "video/*"
                ), NoOpScanListener
            )
        }
    } catch (e: Exception) { }
    Application.logEvent("Save")
}

/**
 * Removes the StatusSaver copy that has file's name, wherever file itself lives. A missing copy is
 * not an error and is still scanned.
 */
fun deleteFile(context: Context, file: File?) {
    if (file == null) return
    try {
        val fileToDelete = File(Environment.getExternalStorageDirectory().toString()
            + "/StatusSaver/" + file.name)
        if (fileToDelete.exists()) {
            fileToDelete.delete()
        }
        // Scans even after deletion so the media store drops its entry for the removed file.
        MediaScannerConnection.scanFile(
            context, arrayOf(
                fileToDelete.path
            ), arrayOf(
                if (getMediaType(file) == GalleryFragment.Factory.MediaType.IMAGE) "image/*" else "video/*"
            ), ScanLogListener
        )
    } catch (e: Exception) { }
    Application.logEvent("deleteFile")
}

fun shareFile(context: Context, file: File?) {
    if (file == null) return
    try {
        val share = Intent(Intent.ACTION_SEND)
        // Uses the same extension rule as getMediaType, so anything other than jpg, png or gif is
        // shared as video.
        if (file.extension == "jpg" || file.extension == "png" || file.extension == "gif") {
            // Every image, png and gif included, is announced as image/jpeg.
            share.type = "image/jpeg"
        } else {
            share.type = "video/*"
        }
        // Assigning replaces any flags already on the intent.
        share.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + file.path))
        // Because of the chooser wrap, the tests read the share intent from the chooser's
        // EXTRA_INTENT.
        context.startActivity(Intent.createChooser(share, context.getString(R.string.share)))
    }
    catch (e: Exception) {}
    Application.logEvent("share")
}

/**
 * The complement of getImages: every listed entry not typed IMAGE, so the two lists together cover
 * the folder.
 */
fun getVideos(context: Context): List<StatusItem> {
    val statuses = loadStatuses(context)
    return statuses
        .filter { it.type == GalleryFragment.Factory.MediaType.VIDEO }
        .toCollection(ArrayList())
}
