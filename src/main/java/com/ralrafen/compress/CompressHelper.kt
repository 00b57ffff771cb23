package com.ralrafen.compress

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface

import com.ralrafen.utils.ExifInterfaceCompat

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Compresses pictures into the app's cache: each is scaled down to fit [maxWidth] x [maxHeight],
 * turned upright by its EXIF orientation, and saved as a JPEG of [quality].
 */
class CompressHelper private constructor(context: Context) {
    private val maxWidth = 720
    private val maxHeight = 960
    private val quality = 80
    private val destinationDirectory = File(context.cacheDir, "CompressHelper")

    companion object {
        @Volatile
        private var instance: CompressHelper? = null

        @JvmStatic
        fun getInstance(context: Context): CompressHelper? {
            return instance ?: synchronized(CompressHelper::class.java) {
                instance ?: CompressHelper(context.applicationContext).also { instance = it }
            }
        }
    }

    /**
     * Returns the compressed copy of [file], or null when it is missing or can't be decoded.
     */
    fun compressToFile(file: File?): File? {
        if (file == null || !file.exists()) {
            return null
        }
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(file.path, options)
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null
        }
        // Halves the size while it is still more than twice the limit, then scales exactly.
        var sampleSize = 1
        while (options.outWidth / (sampleSize * 2) >= maxWidth || options.outHeight / (sampleSize * 2) >= maxHeight) {
            sampleSize *= 2
        }
        options.inJustDecodeBounds = false
        options.inSampleSize = sampleSize
        var bitmap = BitmapFactory.decodeFile(file.path, options) ?: return null
        val scale = minOf(1f, maxWidth.toFloat() / bitmap.width, maxHeight.toFloat() / bitmap.height)
        val matrix = Matrix()
        matrix.postScale(scale, scale)
        matrix.postRotate(readRotation(file.path).toFloat())
        if (!matrix.isIdentity) {
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        }
        if (!destinationDirectory.exists() && !destinationDirectory.mkdirs()) {
            return null
        }
        return try {
            val target = File.createTempFile(file.nameWithoutExtension.padEnd(3, '_'), ".jpg", destinationDirectory)
            FileOutputStream(target).use { bitmap.compress(Bitmap.CompressFormat.JPEG, quality, it) }
            target
        } catch (e: IOException) {
            null
        }
    }

    /**
     * The clockwise rotation in degrees the file's EXIF orientation asks for; 0 when it has none.
     */
    private fun readRotation(path: String): Int {
        return try {
            when (ExifInterfaceCompat.createExifInterface(path)
                .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                ExifInterface.ORIENTATION_ROTATE_90 -> 90
                ExifInterface.ORIENTATION_ROTATE_180 -> 180
                ExifInterface.ORIENTATION_ROTATE_270 -> 270
                else -> 0
            }
        } catch (e: IOException) {
            0
        }
    }
}
