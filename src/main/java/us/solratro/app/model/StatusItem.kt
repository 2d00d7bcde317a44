package us.solratro.app.model

import com.google.gson.Gson
import us.solratro.app.ui.GalleryFragment

/**
 * Gson serializes the path and type fields, so a JSON string round-trips through fromJson.
 */
class StatusItem(val path: String, val type: GalleryFragment.Factory.MediaType)  {
    fun toJson(): String {
        return Gson().toJson(this)
    }
    companion object {
        fun fromJson(json: String?): StatusItem?{
            // A null string yields a null item rather than an exception.
            if(json == null){
                return null
            }
            return Gson().fromJson(json, StatusItem::class.java)
        }
    }
}
