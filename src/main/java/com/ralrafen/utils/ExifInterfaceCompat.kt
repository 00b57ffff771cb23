/*
 * Opens an ExifInterface for a file path, failing fast with a NullPointerException when the path
 * is null.
 */
package com.ralrafen.utils

import android.media.ExifInterface

import java.io.IOException
import java.util.Objects

object ExifInterfaceCompat {
    @Throws(IOException::class)
    fun createExifInterface(filename: String?): ExifInterface {
        Objects.requireNonNull(filename, "filename should not be null")
        return ExifInterface(filename!!)
    }
}
