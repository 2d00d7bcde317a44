package us.solratro.app.util

import android.view.View

/**
 * Receives the clicked item, its position and the view that was clicked.
 */
interface ItemClickListener<T> {
    fun onItemClick(position: Int, item: T, view: View)
}
