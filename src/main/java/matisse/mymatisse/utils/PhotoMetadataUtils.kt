package matisse.mymatisse.utils

object PhotoMetadataUtils {
    /**
     * Converts a size in bytes to MB (1 MB = 1024 * 1024 bytes).
     */
    @JvmStatic
    fun getSizeInMB(sizeInBytes: Long): Float {
        return sizeInBytes / (1024f * 1024f)
    }
}
