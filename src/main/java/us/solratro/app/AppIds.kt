package us.solratro.app

/**
 * View ids of a gallery cell (row_gallery), as GalleryAdapter looks them up.
 */
object AppIds {
    object ViewIds {
        val tvNew = R.id.tvNew
        val ivThumb = R.id.ivThumb
        val ivFullScreen = R.id.ivFullScreen
        val ivDownload = R.id.ivDownload
        val ivShare = R.id.ivShare
        val ivDelete = R.id.ivDelete
        val ivPlay = R.id.ivPlay
    }
}
