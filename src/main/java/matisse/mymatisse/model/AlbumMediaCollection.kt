package matisse.mymatisse.model

import android.content.Context
import android.database.Cursor
import android.database.MatrixCursor
import android.provider.MediaStore

import androidx.fragment.app.FragmentActivity

import java.lang.ref.WeakReference

import matisse.mymatisse.entity.Album
import matisse.mymatisse.internal.entity.SelectionSpec

/**
 * Loads the images and videos of one album from the device's MediaStore, with the media types
 * the current [SelectionSpec] asks for.
 */
class AlbumMediaCollection {
    private var context: WeakReference<Context>? = null
    private var callbacks: AlbumCallbacks? = null
    private var cursor: Cursor? = null

    companion object {
        private val QUERY_URI = MediaStore.Files.getContentUri("external")
        private const val COLUMN_BUCKET_ID = "bucket_id"
        private const val COLUMN_BUCKET_DISPLAY_NAME = "bucket_display_name"
        private const val COLUMN_DURATION = "duration"
        private const val ORDER_BY = MediaStore.MediaColumns.DATE_ADDED + " DESC"

        private val PROJECTION = arrayOf(
            MediaStore.Files.FileColumns._ID,
            MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.MediaColumns.SIZE,
            COLUMN_DURATION,
            COLUMN_BUCKET_ID,
            COLUMN_BUCKET_DISPLAY_NAME
        )

        /**
         * Queries the media rows the spec shows (non-empty files of the wanted media types),
         * newest first, limited to one bucket unless [bucketId] is null. The values are bound as
         * arguments. A provider that answers nothing gives an empty cursor.
         */
        @JvmStatic
        fun query(context: Context, bucketId: String?): Cursor {
            val spec = SelectionSpec.getInstance()
            val mediaTypes = when {
                spec.onlyShowImages() -> listOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE)
                spec.onlyShowVideos() -> listOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)
                else -> listOf(
                    MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE,
                    MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
                )
            }
            val args = ArrayList<String>()
            val selection = StringBuilder()
            selection.append(MediaStore.Files.FileColumns.MEDIA_TYPE).append(" IN (")
                .append(mediaTypes.joinToString(",") { "?" }).append(")")
            mediaTypes.forEach { args.add(it.toString()) }
            selection.append(" AND ").append(MediaStore.MediaColumns.SIZE).append(">0")
            if (bucketId != null) {
                selection.append(" AND ").append(COLUMN_BUCKET_ID).append("=?")
                args.add(bucketId)
            }
            return context.contentResolver.query(
                QUERY_URI, PROJECTION, selection.toString(), args.toTypedArray(), ORDER_BY
            ) ?: MatrixCursor(PROJECTION)
        }
    }

    fun onCreate(context: FragmentActivity, callbacks: AlbumCallbacks) {
        this.context = WeakReference(context)
        this.callbacks = callbacks
    }

    /**
     * Loads the rows of [target] (every bucket for the album of all media) and hands them to the
     * callbacks. The grids have no capture cell, so [enableCapture] adds no row.
     */
    fun load(target: Album, enableCapture: Boolean) {
        val context = context?.get() ?: return
        val callbacks = callbacks ?: return
        cursor?.close()
        val result = query(context, if (target.isAll()) null else target.id)
        cursor = result
        callbacks.onAlbumMediaLoad(result)
    }

    fun onDestroy() {
        cursor?.close()
        cursor = null
        callbacks?.onAlbumMediaReset()
        callbacks = null
        context = null
    }
}
