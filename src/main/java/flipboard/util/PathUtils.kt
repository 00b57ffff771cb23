package flipboard.util

import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.provider.MediaStore

object PathUtils {
    private val filesUri: Uri = MediaStore.Files.getContentUri("external")

    /**
     * The MediaStore content uri of the media file at [path], or null when the MediaStore has no
     * entry for it.
     */
    fun findMediaUri(context: Context, path: String): Uri? {
        context.contentResolver.query(filesUri, arrayOf(MediaStore.MediaColumns._ID), MediaStore.MediaColumns.DATA + "=?", arrayOf(path), null)?.use {
            if (it.moveToFirst()) {
                return ContentUris.withAppendedId(filesUri, it.getLong(0))
            }
        }
        return null
    }
}
