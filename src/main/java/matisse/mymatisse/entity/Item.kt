package matisse.mymatisse.entity

import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Parcelable
import android.provider.MediaStore

import com.ralrafen.utils.PathUtils

import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

import matisse.mymatisse.MimeTypeManager

/**
 * One image or video row of the device's MediaStore. [size] is in bytes, [duration] in
 * milliseconds (0 for images).
 */
@Parcelize
class Item(
    @JvmField val id: Long,
    @JvmField val mimeType: String,
    @JvmField val size: Long = 0,
    @JvmField val duration: Long = 0
) : Parcelable {

    /**
     * The content Uri of this row in the images or videos table, chosen by its MIME type.
     */
    @IgnoredOnParcel
    @JvmField
    val uri: Uri = ContentUris.withAppendedId(
        when {
            isImage() -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            isVideo() -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            else -> MediaStore.Files.getContentUri("external")
        }, id
    )

    companion object {
        /**
         * Reads the row the cursor stands on. The cursor must carry _id, mime_type, _size and
         * duration.
         */
        @JvmStatic
        fun valueOf(cursor: Cursor): Item {
            return Item(
                cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID)),
                cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE)) ?: "",
                cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE)),
                cursor.getLong(cursor.getColumnIndexOrThrow("duration"))
            )
        }
    }

    fun getId(): Long {
        return id
    }

    fun getSize(): Long {
        return size
    }

    fun getContentUri(): Uri {
        return uri
    }

    /**
     * The file system path of this row, or an empty string when the MediaStore has none.
     */
    fun getPath(context: Context): String {
        return PathUtils.getPath(context, uri) ?: ""
    }

    fun isImage(): Boolean {
        return MimeTypeManager.isImage(mimeType)
    }

    fun isGif(): Boolean {
        return MimeTypeManager.isGif(mimeType)
    }

    fun isVideo(): Boolean {
        return MimeTypeManager.isVideo(mimeType)
    }

    override fun equals(other: Any?): Boolean {
        return other is Item && id == other.id && mimeType == other.mimeType
    }

    override fun hashCode(): Int {
        return 31 * id.hashCode() + mimeType.hashCode()
    }
}
