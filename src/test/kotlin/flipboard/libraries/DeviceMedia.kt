package flipboard.libraries

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.provider.MediaStore
import org.robolectric.Robolectric
import java.io.File

/**
 * The device's media store as the picker queries it: rows of the files table ("media" authority)
 * with their type, size, bucket and date, and the file path of each image or video row. Pictures
 * are real JPEG files (native graphics) so the picker can read their headers and compress them.
 */
class DeviceMedia : ContentProvider() {
    class Row(val id: Long, val mime: String, val path: String, val dateAdded: Long, val bucket: String)

    companion object {
        val rows = ArrayList<Row>()

        /** Registers the store under the "media" authority with [media]. */
        fun install(media: List<Row>) {
            rows.clear()
            rows.addAll(media)
            Robolectric.buildContentProvider(DeviceMedia::class.java).create("media")
        }

        fun jpeg(dir: File, name: String, width: Int, height: Int): String {
            val file = File(dir, name)
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            bitmap.eraseColor(Color.rgb(200, 120, 40))
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            return file.path
        }

        fun video(dir: File, name: String): String {
            val file = File(dir, name)
            file.writeBytes(ByteArray(2048) { it.toByte() })
            return file.path
        }
    }

    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sortOrder: String?): Cursor {
        val columns = projection ?: arrayOf(MediaStore.MediaColumns._ID)
        val cursor = MatrixCursor(columns)
        val segments = uri.pathSegments
        val wanted: List<Row> = if (segments.last() == "file" && selection == "${MediaStore.MediaColumns.DATA}=?") {
            // "_data=?": the row of a file path (the publishing screens look up a picked file's uri)
            rows.filter { it.path == args!![0] }
        } else if (segments.last() == "file") {
            // "media_type IN (?, ...) AND _size>0 [AND bucket_id=?]"
            val typeCount = selection!!.substringAfter("IN (").substringBefore(")").count { it == '?' }
            val types = args!!.take(typeCount).map { it.toInt() }
            val bucket = if (selection.contains("bucket_id=?")) args[typeCount] else null
            rows.filter { mediaType(it) in types && (bucket == null || it.bucket == bucket) }
                .sortedByDescending { it.dateAdded }
        } else {
            // content://media/external/images/media/<id> (or video): the row's file path
            val kind = if (segments.contains("images")) "image" else "video"
            rows.filter { it.id == segments.last().toLong() && it.mime.startsWith(kind) }
        }
        for (row in wanted) {
            cursor.addRow(columns.map<String, Any?> { column ->
                when (column) {
                    MediaStore.MediaColumns._ID -> row.id
                    MediaStore.MediaColumns.DISPLAY_NAME -> File(row.path).name
                    MediaStore.MediaColumns.MIME_TYPE -> row.mime
                    MediaStore.MediaColumns.SIZE -> File(row.path).length()
                    MediaStore.MediaColumns.DATA -> row.path
                    "duration" -> if (row.mime.startsWith("video")) 15000L else 0L
                    "bucket_id" -> row.bucket
                    "bucket_display_name" -> row.bucket
                    else -> null
                }
            }.toTypedArray())
        }
        return cursor
    }

    private fun mediaType(row: Row) = if (row.mime.startsWith("image")) MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
    else MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO

    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0
}
