package flipboard.util

import android.content.Context
import android.graphics.Bitmap

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream

import rx.Observable

/**
 * @param path The path of the file.
 */
fun readText(path: String?): String? {
    // Any failure, including a missing or unreadable file, is printed and turned into a null
    // result, as is a null path.
    return try {
        return path?.let { File(path).readText() }
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}

/**
 * Loads the image at [url] at device size and writes it to [file] as JPEG.
 */
fun loadBitmapToFile(context: Context, url: String?, file: File?): Observable<File> =
        if (url == null || file == null) Observable.just(null)
        else
            Load.with(context).load(url)
                    .observeBitmap(deviceWidth(), deviceHeight())
                    .map { bitmap ->
                        BufferedOutputStream(FileOutputStream(file)).use {
                            // Quality 100 is the highest JPEG setting; the stream is closed by use
                            // even if compress throws.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it)
                            file
                        }
                    }
