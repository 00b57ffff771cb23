/*
 * Turns a content or file Uri into a filesystem path, and compresses a file found at a path when
 * the shared SelectionSpec enables it. getPath checks document Uris first and splits them by
 * provider authority into external storage, downloads and media. Downloads and media ids, and
 * other content Uris, all end in getDataColumn, which reads the DATA column of the first row a
 * query returns. Any case that matches no branch gives null, while a null Uri gives an empty
 * string.
 */
package com.ralrafen.utils

import android.app.Activity
import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore

import com.ralrafen.compress.CompressHelper
import com.ralrafen.compress.FileUtil

import matisse.mymatisse.internal.entity.SelectionSpec
import matisse.mymatisse.utils.Platform

object PathUtils {

    /**
     * Returns the compressed file's path, the given path if compression yields nothing,
     * or an empty string when compression is disabled.
     */
    fun compressPath(activity: Activity, path: String): String {
        // Stays empty when compression is off, so callers get "" rather than the input path in
        // that case.
        var newPath = ""
        if (SelectionSpec.getInstance().isCompress()) {
            // The input path is the fallback whenever the helper is null or compressToFile gives
            // no file or no path.
            newPath = path
            val compressHelper = CompressHelper.getInstance(activity)
            val newFile = compressHelper?.compressToFile(FileUtil.getFileByPath(path))
            if (newFile?.path != null) {
                newPath = newFile.path
            }
        }
        return newPath
    }

    /**
     * Queries with DATA as the only projected column and returns that column of the first row. It
     * returns null for a null cursor or an empty result, and the finally block closes the cursor
     * even when the query or column lookup throws.
     */
    private fun getDataColumn(
        context: Context,
        uri: Uri?,
        selection: String?,
        selectionArgs: Array<String>?
    ): String? {
        var cursor: Cursor? = null
        val column = MediaStore.MediaColumns.DATA
        val projection = arrayOf(column)
        try {
            cursor =
                context.contentResolver.query(uri!!, projection, selection, selectionArgs, null)
            if (cursor != null && cursor.moveToFirst()) {
                val column_index = cursor.getColumnIndexOrThrow(column)
                return cursor.getString(column_index)
            }
        } finally {
            cursor?.close()
        }
        return null
    }

    fun getPath(context: Context, uri: Uri?): String? {
        // Document Uri handling only runs when Platform.hasKitKat() is true; otherwise only the
        // scheme checks below apply.
        val supportApi14 = Platform.hasKitKat()

        if (uri != null) {
            if (supportApi14 && DocumentsContract.isDocumentUri(context, uri)) {
                // ExternalStorageProvider
                if (isExternalStorageDocument(uri)) {
                    val docId = DocumentsContract.getDocumentId(uri)
                    // A document id such as "primary:DCIM/a.jpg" gives type "primary" and the
                    // relative path "DCIM/a.jpg", which is appended to the external storage
                    // directory. Ids for any other volume fall through to the final null.
                    val split = docId.split(":")
                    val type = split[0]

                    if ("primary".equals(type, ignoreCase = true)) {
                        return Environment.getExternalStorageDirectory().toString() + "/" + split[1]
                    }
                }// DownloadsProvider
                else if (isDownloadsDocument(uri)) {

                    // The id must be numeric to be queried here. A non-numeric id yields null.
                    val id = DocumentsContract.getDocumentId(uri)
                    val numericId = id.toLongOrNull() ?: return null
                    val contentUri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"),
                        numericId
                    )

                    return getDataColumn(context, contentUri, null, null)
                }// MediaProvider
                else if (isMediaDocument(uri)) {
                    val docId = DocumentsContract.getDocumentId(uri)
                    // A media id such as "image:17" gives type "image" and row id "17", which is
                    // matched against _id below.
                    val split = docId.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    val type = split[0]

                    // An unknown media type leaves getPath at once with null instead of running a
                    // query.
                    val contentUri: Uri? = when {
                        "image" == type -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        "video" == type -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        "audio" == type -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                        else -> return null
                    }

                    val selection = "_id=?"
                    val selectionArgs = arrayOf(
                        split[1]
                    )

                    return getDataColumn(context, contentUri, selection, selectionArgs)
                }
            } else if ("content".equals(uri.scheme, ignoreCase = true)) {
                // A content Uri that is not a document Uri is queried directly for its DATA
                // column.
                return getDataColumn(context, uri, null, null)
                // File
            } else if ("file".equals(uri.scheme, ignoreCase = true)) {
                return uri.path
            }
        } else {
            // A null Uri gives an empty string, which differs from the null returned for Uris that
            // cannot be resolved.
            return ""
        }

        // Reached for document Uris from other providers, for non-primary storage volumes and for
        // schemes other than content and file.
        return null
    }

    /**
     * @param uri The Uri to check.
     * @return Whether the Uri authority is ExternalStorageProvider.
     */
    private fun isExternalStorageDocument(uri: Uri): Boolean {
        return "com.android.externalstorage.documents" == uri.authority
    }

    /**
     * @param uri The Uri to check.
     * @return Whether the Uri authority is DownloadsProvider.
     */
    private fun isDownloadsDocument(uri: Uri): Boolean {
        return "com.android.providers.downloads.documents" == uri.authority
    }

    /**
     * @param uri The Uri to check.
     * @return Whether the Uri authority is MediaProvider.
     */
    private fun isMediaDocument(uri: Uri): Boolean {
        return "com.android.providers.media.documents" == uri.authority
    }

}
