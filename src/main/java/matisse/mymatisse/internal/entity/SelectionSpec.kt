package matisse.mymatisse.internal.entity

import android.content.pm.ActivityInfo

import com.ralrafen.MimeType
import com.ralrafen.engine.ImageEngine
import com.ralrafen.entity.CaptureStrategy
import com.ralrafen.filter.Filter

import matisse.mymatisse.MimeTypeManager

/**
 * The options of the picker request in progress. There is one process-wide instance: a new
 * [matisse.mymatisse.SelectionCreator] resets it, its setters fill it, and the picker screens
 * read it.
 */
class SelectionSpec private constructor() {
    @JvmField
    var mimeTypeSet: Set<MimeType> = MimeTypeManager.ofImage()
    @JvmField
    var mediaTypeExclusive = true
    @JvmField
    var countable = false
    @JvmField
    var capture = false
    @JvmField
    var captureStrategy: CaptureStrategy? = null
    @JvmField
    var originalable = false
    /** Largest original image in MB. */
    @JvmField
    var originalMaxSize = Int.MAX_VALUE
    @JvmField
    var orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    @JvmField
    var isCrop = false
    @JvmField
    var maxSelectable = 1
    @JvmField
    var maxVideoSelectable = 1
    @JvmField
    var thumbnailScale = 0.5f
    /** Greater than 0 when the picked pictures are to be compressed as well. */
    @JvmField
    var imageCompressionRequest = 0
    @JvmField
    var imageEngine: ImageEngine? = null
    /** Ids or content Uris of the items to show checked when the grid opens. */
    @JvmField
    var preselectedItemIds: ArrayList<String>? = null
    @JvmField
    var imageGrayocss = false
    @JvmField
    var autoFinishAfterPickVideo = false
    @JvmField
    var supportGif = true
    @JvmField
    var filters: ArrayList<Filter>? = null
    @JvmField
    var spanCount = 3

    companion object {
        private val instance = SelectionSpec()

        @JvmStatic
        fun getInstance(): SelectionSpec {
            return instance
        }

        @JvmStatic
        fun getCleanInstance(): SelectionSpec {
            instance.reset()
            return instance
        }
    }

    private fun reset() {
        mimeTypeSet = MimeTypeManager.ofImage()
        mediaTypeExclusive = true
        countable = false
        capture = false
        captureStrategy = null
        originalable = false
        originalMaxSize = Int.MAX_VALUE
        orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        isCrop = false
        maxSelectable = 1
        maxVideoSelectable = 1
        thumbnailScale = 0.5f
        imageCompressionRequest = 0
        imageEngine = null
        preselectedItemIds = null
        imageGrayocss = false
        autoFinishAfterPickVideo = false
        supportGif = true
        filters = null
        spanCount = 3
    }

    fun getSpanCount(): Int {
        return spanCount
    }

    fun getOriginalMaxSize(): Int {
        return originalMaxSize
    }

    fun isCompress(): Boolean {
        return imageCompressionRequest > 0
    }

    fun onlyShowImages(): Boolean {
        return MimeTypeManager.ofImage().containsAll(mimeTypeSet)
    }

    fun onlyShowVideos(): Boolean {
        return MimeTypeManager.ofVideo().containsAll(mimeTypeSet)
    }
}
