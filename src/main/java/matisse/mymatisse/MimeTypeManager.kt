package matisse.mymatisse

import android.content.ContentResolver
import android.net.Uri

import com.ralrafen.MimeType

import java.util.EnumSet

object MimeTypeManager {

    /**
     * Every image type, GIF included.
     */
    @JvmStatic
    fun ofImage(): Set<MimeType> {
        return EnumSet.of(MimeType.JPEG, MimeType.PNG, MimeType.GIF, MimeType.BMP, MimeType.WEBP)
    }

    @JvmStatic
    fun ofVideo(): Set<MimeType> {
        return EnumSet.of(
            MimeType.MPEG, MimeType.MP4, MimeType.QUICKTIME, MimeType.THREEGPP,
            MimeType.THREEGPP2, MimeType.MKV, MimeType.WEBM, MimeType.TS, MimeType.AVI
        )
    }

    fun isImage(mimeType: String?): Boolean {
        return mimeType?.startsWith("image") ?: false
    }

    fun isVideo(mimeType: String?): Boolean {
        return mimeType?.startsWith("video") ?: false
    }

    fun isGif(mimeType: String?): Boolean {
        return mimeType == MimeType.GIF.value
    }

    /**
     * Whether the ContentResolver reports [mimeType] for [uri]. A null Uri, or one the resolver
     * has no type for, never matches.
     */
    @JvmStatic
    fun checkType(resolver: ContentResolver, uri: Uri?, mimeType: String): Boolean {
        if (uri == null) {
            return false
        }
        return mimeType.equals(resolver.getType(uri), ignoreCase = true)
    }
}
