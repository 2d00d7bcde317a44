package us.solratro.app.util

import android.view.View

/**
 * Receives the action code (1 open, 2 save, 3 share, 4 delete), the clicked item and the view
 * that was clicked.
 */
interface ItemClickListener<T> {
    fun onItemClick(action: Int, item: T, view: View)
}
