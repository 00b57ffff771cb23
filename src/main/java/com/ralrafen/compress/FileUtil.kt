package com.ralrafen.compress

import java.io.File

object FileUtil {
    /**
     * The file at [filePath], or null for a null or blank path.
     */
    @JvmStatic
    fun getFileByPath(filePath: String?): File? {
        return if (filePath.isNullOrBlank()) null else File(filePath)
    }
}
