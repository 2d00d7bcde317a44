/*
 * Scan-completion callback that ignores the reported path and URI.
 */
package us.solratro.app.util

import android.media.MediaScannerConnection
import android.net.Uri

internal object NoOpScanListener: MediaScannerConnection.OnScanCompletedListener{
    override fun onScanCompleted(path: String?, uri: Uri?) {}
}
