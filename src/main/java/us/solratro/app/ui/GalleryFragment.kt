package us.solratro.app.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Environment
import android.support.v4.app.ActivityOptionsCompat
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewCompat
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.GridLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import java.io.File
import kotlinx.android.synthetic.main.fragment_gallery.*
import us.solratro.app.R
import us.solratro.app.gallery.GalleryAdapter
import us.solratro.app.model.StatusItem
import us.solratro.app.util.GlideApp
import us.solratro.app.util.GridSpacingDecoration
import us.solratro.app.util.ItemClickListener
import us.solratro.app.util.deleteFile
import us.solratro.app.util.getImages
import us.solratro.app.util.getMediaType
import us.solratro.app.util.getVideos
import us.solratro.app.util.saveFile
import us.solratro.app.util.shareFile

class GalleryFragment : Fragment() {


    /**
     * newInstance stores the enum's name under the "TYPE" key, and onActivityCreated turns it back
     * with MediaType.valueOf. A fragment made without this factory has null arguments and fails at
     * the non-null assertion there.
     */
    companion object Factory {
        fun newInstance(type: MediaType): GalleryFragment {
            val bundle = Bundle()
            bundle.putString("TYPE", type.name)
            val fragment = GalleryFragment()
            fragment.arguments = bundle
            return fragment
        }

        /**
         * IMAGE and VIDEO route to getImages and getVideos. SAVED, and any later value that falls
         * to the else branch in loadMedia, lists the StatusSaver folder instead.
         */
        enum class MediaType {
            IMAGE, VIDEO, SAVED
        }
    }
    /**
     * Set in onActivityCreated before loadMedia runs. Reading it earlier throws
     * UninitializedPropertyAccessException, because it is a lateinit property.
     */
    lateinit var mediaType: MediaType
    /**
     * Replaced by each load call. The click listeners use this field and not a captured copy, so a
     * delete always acts on whichever adapter was assigned last.
     */
    private lateinit var adapter: GalleryAdapter


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_gallery, container, false)
    }

    /**
     * mediaType must be set before loadMedia, which branches on it. The grid of two columns, the
     * animator and the spacing of 10 are fixed on the RecyclerView before any adapter is attached.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mediaType = MediaType.valueOf(arguments!!.getString("TYPE"))
        rvList.layoutManager = GridLayoutManager(activity!!, 2)
        rvList.itemAnimator = DefaultItemAnimator()
        rvList.addItemDecoration(GridSpacingDecoration(10))
        // When a permission is missing, the empty state shows at once. Media load only later, from
        // onRequestPermissionsResult, once the user grants access.
        if (checkPermissions()) {
            loadMedia()
        } else {
            rvList.visibility = View.GONE
            tvNoData.visibility = View.VISIBLE
        }
    }

    private fun loadMedia() {
        when (mediaType) {
            MediaType.IMAGE -> loadImages()
            MediaType.VIDEO -> loadVideos()
            else -> loadSavedFiles()
        }
    }

    /**
     * Returns true only when both WRITE and READ storage permissions are granted. Otherwise it
     * asks for both under request code 101 and returns false, leaving the first load to the
     * permission callback.
     */
    private fun checkPermissions(): Boolean {
        if (ContextCompat.checkSelfPermission(
                activity!!,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                activity!!,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            return true
        } else {
            requestPermissions(
                arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ), 101
            )
            return false
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Only the first result is checked, which is READ_EXTERNAL_STORAGE given the order of the
        // request array. A denial, or an empty result from a cancelled dialog, leaves the no-data
        // view in place.
        if (requestCode == 101 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadMedia()
        }
    }

    /**
     * Builds one StatusItem for every entry in the StatusSaver folder under the external storage
     * root, creating the folder first if it is absent. getMediaType picks each item's type from
     * its file. For example, three files give a grid of three cells, and an empty folder shows
     * tvNoData instead.
     */
    private fun loadSavedFiles() {
        val dir =
            File("${Environment.getExternalStorageDirectory()}/StatusSaver")
        if (!dir.exists()) dir.mkdirs()
        val files = dir.listFiles()
        val savedList = java.util.ArrayList<StatusItem>()
        files.forEach {
            val type = getMediaType(File(it.path))
            savedList.add(StatusItem(it.path, type))
        }
        if (savedList.isEmpty()) {
            rvList.visibility = View.GONE
            tvNoData.visibility = View.VISIBLE
        } else {
            // Created anew on every call, so after a delete the rebuilt adapter gets a fresh
            // listener as well.
            val clickListener = object : ItemClickListener<StatusItem> {
                override fun onItemClick(action: Int, item: StatusItem, view: View) {
                    // Action codes: 1 = open, 2 = save, 3 = share, 4 = delete
                    if (action == 1) {
                        // The same transition name goes into the extras and into
                        // makeSceneTransitionAnimation, so the full-screen view can match the
                        // shared element. SAVED=true is set only on this path.
                        val i = Intent(activity, FullScreenActivity::class.java)
                        i.putExtra("IMAGE", item.toJson())
                        i.putExtra("TNAME", ViewCompat.getTransitionName(view))
                        i.putExtra("SAVED", true)
                        val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                            activity!!,
                            view,
                            ViewCompat.getTransitionName(view)
                        )
                        // Started for result with request code 1, so that onActivityResult can
                        // reload the folder when the full-screen screen reports RESULT_OK.
                        startActivityForResult(i, 1, options.toBundle())
                    }
                    if (action == 2) {
                        saveFile(activity!!, File(item.path))
                        Toast.makeText(activity!!, getString(R.string.saved_to), Toast.LENGTH_SHORT).show()
                    }
                    if (action == 3) {
                        shareFile(activity!!, File(item.path))
                    }
                    if (action == 4) {
                        deleteFile(activity!!, File(item.path))
                        // Re-reads the folder from disk and builds a new adapter, so the deleted
                        // file's cell is gone. If it was the last file, the no-data view appears.
                        loadSavedFiles()
                        Toast.makeText(activity!!, getString(R.string.deleted), Toast.LENGTH_SHORT).show()
                    }
                }

            }
            // The boolean is true only for the saved list; the image and video grids pass false.
            // The Glide request manager is tied to the host activity.
            adapter = GalleryAdapter(activity!!, savedList, clickListener, true, GlideApp.with(activity!!))
            rvList.adapter = adapter
            rvList.visibility = View.VISIBLE
            tvNoData.visibility = View.GONE
        }
    }


    private fun loadImages() {
        // The list comes from getImages. Unlike the saved view, it is not read again after a
        // delete in this method.
        val images = getImages(activity!!)

        if (images.isEmpty()) {
            rvList.visibility = View.GONE
            tvNoData.visibility = View.VISIBLE
        } else {
            val clickListener = object : ItemClickListener<StatusItem> {
                override fun onItemClick(action: Int, item: StatusItem, view: View) {
                    // Action codes: 1 = open, 2 = save, 3 = share, 4 = delete
                    if (action == 1) {
                        val i = Intent(activity, FullScreenActivity::class.java)
                        i.putExtra("IMAGE", item.toJson())
                        i.putExtra("TNAME", ViewCompat.getTransitionName(view))
                        val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                            activity!!,
                            view,
                            ViewCompat.getTransitionName(view)

                        )
                        // Plain startActivity: nothing from the full-screen screen comes back to
                        // this grid.
                        startActivity(i, options.toBundle())
                    }
                    if (action == 2) {
                        saveFile(activity!!, File(item.path))
                        Toast.makeText(activity!!, getString(R.string.saved_to), Toast.LENGTH_SHORT).show()
                    }
                    if (action == 3) {
                        shareFile(activity!!, File(item.path))
                    }
                    if (action == 4) {
                        deleteFile(activity!!, File(item.path))
                        // Redraws the rows from the list the adapter already holds; no new list is
                        // fetched here.
                        adapter.notifyDataSetChanged()
                        Toast.makeText(activity!!, getString(R.string.deleted), Toast.LENGTH_SHORT).show()
                    }
                }

            }
            // Passing false marks this as a status grid and not the saved one, matching the SAVED
            // extra being absent on open.
            adapter = GalleryAdapter(activity!!, images, clickListener, false, GlideApp.with(activity!!))
            rvList.adapter = adapter
            rvList.visibility = View.VISIBLE
            tvNoData.visibility = View.GONE
        }
    }


    private fun loadVideos() {
        // Follows the same flow as loadImages, with getVideos as the source and a different intent
        // key on open.
        val videos = getVideos(activity!!)

        if (videos.isEmpty()) {
            rvList.visibility = View.GONE
            tvNoData.visibility = View.VISIBLE
        } else {
            val clickListener = object : ItemClickListener<StatusItem> {
                override fun onItemClick(action: Int, item: StatusItem, view: View) {
                    // Action codes: 1 = open, 2 = save, 3 = share, 4 = delete
                    if (action == 1) {
                        val i = Intent(activity, FullScreenActivity::class.java)
                        // The "VIDEO" key, in place of "IMAGE", tells FullScreenActivity which
                        // kind of item the JSON holds.
                        i.putExtra("VIDEO", item.toJson())
                        i.putExtra("TNAME", ViewCompat.getTransitionName(view))
                        val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                            activity!!,
                            view,
                            ViewCompat.getTransitionName(view)
                        )
                        startActivity(i, options.toBundle())
                    }
                    if (action == 2) {
                        saveFile(activity!!, File(item.path))
                        Toast.makeText(activity!!, getString(R.string.saved_to), Toast.LENGTH_SHORT).show()
                    }
                    if (action == 3) {
                        shareFile(activity!!, File(item.path))
                    }
                    if (action == 4) {
                        deleteFile(activity!!, File(item.path))
                        // Same redraw as the image grid: it uses the adapter's current list, and
                        // the videos are not re-read.
                        adapter.notifyDataSetChanged()
                        Toast.makeText(activity!!, getString(R.string.deleted), Toast.LENGTH_SHORT).show()
                    }
                }

            }
            adapter = GalleryAdapter(activity!!, videos, clickListener, false, GlideApp.with(activity!!))
            rvList.adapter = adapter
            rvList.visibility = View.VISIBLE
            tvNoData.visibility = View.GONE
        }
    }

    /**
     * Request code 1 is used only by the open action in loadSavedFiles. When it comes back with
     * RESULT_OK, the saved folder is listed again and a new adapter is built.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) loadSavedFiles()
    }

    /**
     * Only calls the superclass; no listeners or adapter are released here.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }


}
