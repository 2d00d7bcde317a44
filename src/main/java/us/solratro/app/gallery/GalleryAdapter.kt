/*
 * RecyclerView adapter that shows StatusItem files as thumbnail tiles. Each bind sizes the tile
 * from the screen metrics, loads the file with Glide and hides or shows the action buttons. It
 * also marks videos with a play icon and routes every tap to the ItemClickListener with a numeric
 * action code. The adapter keeps the last bound position so it can choose an entry animation that
 * matches the scroll direction.
 */
package us.solratro.app.gallery

import android.app.Activity
import android.content.Context
import android.support.v4.view.ViewCompat
import android.support.v7.widget.RecyclerView
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import java.io.File
import us.solratro.app.R
import us.solratro.app.model.StatusItem
import us.solratro.app.ui.GalleryFragment
import us.solratro.app.util.GlideRequests
import us.solratro.app.util.ItemClickListener
import us.solratro.app.util.getMediaType

/**
 * context must be an Activity, because onBindViewHolder casts it to read the window metrics.
 * deleteOnly switches the tile to show only the delete action.
 */
class GalleryAdapter(private val context: Context, val items: List<StatusItem>,
                     val clickListener: ItemClickListener<StatusItem>, private val deleteOnly: Boolean,
                     private val imageLoader: GlideRequests)
    : RecyclerView.Adapter<GalleryAdapter.GalleryViewHolder>() {
    /**
     * Starts at -1, so the first bind always counts as moving forward.
     */
    private var lastPosition: Int = -1

    override fun onBindViewHolder(holder: GalleryViewHolder, position: Int) {
        val outMetrics = DisplayMetrics()
        val windowManager = (context as Activity).windowManager
        windowManager.defaultDisplay.getMetrics(outMetrics)

        // The tile is a third of the screen height and half its width; e.g. 1080x1920 gives
        // 540x640.
        holder.itemView.layoutParams.height = outMetrics.heightPixels / 3
        holder.itemView.layoutParams.width = outMetrics.widthPixels / 2
        holder.itemView.findViewById<TextView>(R.id.tvNew).visibility = View.GONE

        // The placeholder drawable is shown until the image at the item's path has loaded.
        imageLoader
                .asDrawable()
                .load(items[position].path)
                .placeholder(R.drawable.ic_image_black_24dp)
                .into(holder.itemView.findViewById<ImageView>(R.id.ivThumb))

        // Action codes: 1 opens the item, from the row or from ivFullScreen; 2 downloads, 3 shares
        // and 4 deletes. Every code passes ivThumb as the shared view.
        holder.itemView.setOnClickListener({
            clickListener.onItemClick(1, items[position], holder.itemView.findViewById<ImageView>(R.id.ivThumb))
        })

        holder.itemView.findViewById<ImageView>(R.id.ivFullScreen).setOnClickListener({
            clickListener.onItemClick(1, items[position], holder.itemView.findViewById<ImageView>(R.id.ivThumb))
        })

        holder.itemView.findViewById<ImageView>(R.id.ivDownload).setOnClickListener({
            clickListener.onItemClick(2, items[position], holder.itemView.findViewById<ImageView>(R.id.ivThumb))
        })

        holder.itemView.findViewById<ImageView>(R.id.ivShare).setOnClickListener({
            clickListener.onItemClick(3, items[position], holder.itemView.findViewById<ImageView>(R.id.ivThumb))
        })

        holder.itemView.findViewById<ImageView>(R.id.ivDelete).setOnClickListener({
            clickListener.onItemClick(4, items[position], holder.itemView.findViewById<ImageView>(R.id.ivThumb))
        })

        // Recycled views keep their old visibility, so both branches set all three buttons.
        if (deleteOnly) {
            holder.itemView.findViewById<ImageView>(R.id.ivDownload).visibility = View.GONE
            holder.itemView.findViewById<ImageView>(R.id.ivShare).visibility = View.GONE
            holder.itemView.findViewById<ImageView>(R.id.ivDelete).visibility = View.VISIBLE
        } else {
            holder.itemView.findViewById<ImageView>(R.id.ivDownload).visibility = View.VISIBLE
            holder.itemView.findViewById<ImageView>(R.id.ivShare).visibility = View.VISIBLE
            holder.itemView.findViewById<ImageView>(R.id.ivDelete).visibility = View.GONE
        }

        // The media type is read from the item's file; only VIDEO shows the play overlay.
        if (getMediaType(File(items[position].path)) == GalleryFragment.Factory.MediaType.VIDEO) {
            holder.itemView.findViewById<ImageView>(R.id.ivPlay).visibility = View.VISIBLE
        } else {
            holder.itemView.findViewById<ImageView>(R.id.ivPlay).visibility = View.GONE
        }
        // Using the path gives each thumbnail its own transition name, as long as the paths
        // differ.
        ViewCompat.setTransitionName(holder.itemView.findViewById<ImageView>(R.id.ivThumb), items[position].path)
        // Binding 5 after 4 plays up_from_bottom. Binding 3 after 8, when scrolling back, plays
        // down_from_top.
        val animation = AnimationUtils.loadAnimation(context, if (position > lastPosition) R.anim.up_from_bottom else R.anim.down_from_top)
        holder.itemView.startAnimation(animation)
        lastPosition = position
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GalleryViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_gallery, parent, false)
        return GalleryViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * The holder caches no child views, so every bind looks them up with findViewById.
     */
    class GalleryViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
