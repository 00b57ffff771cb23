package com.ralrafen

/**
 * MIME types the picker can show. [value] is the MIME type name that
 * [matisse.mymatisse.MimeTypeManager.checkType] compares with the type the ContentResolver
 * reports for a media Uri.
 */
enum class MimeType(val value: String) {
    // ============== images ==============
    JPEG("image/jpeg"),
    PNG("image/png"),
    GIF("image/gif"),
    BMP("image/x-ms-bmp"),
    WEBP("image/webp"),

    // ============== videos ==============
    MPEG("video/mpeg"),
    MP4("video/mp4"),
    QUICKTIME("video/quicktime"),
    THREEGPP("video/3gpp"),
    THREEGPP2("video/3gpp2"),
    MKV("video/x-matroska"),
    WEBM("video/webm"),
    TS("video/mp2ts"),
    AVI("video/avi");

    override fun toString(): String {
        return value
    }
}
