/*
 * Scan-completion callback that logs the scanned path and resulting URI at debug level under tag
 * saveFile.
 */
package us.solratro.app.util

import android.media.MediaScannerConnection
import android.net.Uri
import android.util.Log

internal object ScanLogListener: MediaScannerConnection.OnScanCompletedListener{
    override fun onScanCompleted(path: String?, uri: Uri?) {
        Log.d("saveFile", "$path $uri")
    }
}
