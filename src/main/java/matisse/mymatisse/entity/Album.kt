package matisse.mymatisse.entity

import android.net.Uri
import android.os.Parcelable

import kotlinx.parcelize.Parcelize

/**
 * One MediaStore bucket (folder), or the album of all media when [id] is [ALBUM_ID_ALL].
 * [coverUri] is the newest item's Uri and [count] the number of items.
 */
@Parcelize
class Album(
    @JvmField val id: String,
    @JvmField val coverUri: Uri?,
    @JvmField val displayName: String,
    @JvmField val count: Long
) : Parcelable {

    companion object {
        const val ALBUM_ID_ALL = "-1"
        const val ALBUM_NAME_ALL = "全部"
    }

    fun getDisplayName(): String {
        return displayName
    }

    fun isAll(): Boolean {
        return ALBUM_ID_ALL == id
    }

    fun isEmpty(): Boolean {
        return count == 0L
    }
}
