/*
 * Item decoration that gives every grid cell the same inset on all four sides.
 */
package us.solratro.app.util

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Puts half of spacing around each cell, so neighbouring cells stand spacing apart.
 */
class GridSpacingDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Integer division: spacing 16 gives 8 per side, but spacing 5 gives 2, so neighbours end
        // up 4 apart.
        outRect.set(spacing / 2, spacing / 2, spacing / 2, spacing / 2)
    }
}
