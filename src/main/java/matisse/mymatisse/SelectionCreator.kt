package matisse.mymatisse

import android.app.Activity
import android.content.Intent

import com.ralrafen.MimeType
import com.ralrafen.engine.ImageEngine
import com.ralrafen.entity.CaptureStrategy
import com.ralrafen.filter.Filter

import matisse.MyMatisseActivity
import matisse.MyMatisseVideoActivity
import matisse.mymatisse.internal.entity.SelectionSpec

/**
 * Builds a picker request: a new creator resets the [SelectionSpec], each call fills one of its
 * options, and [forResult] opens the picker screen.
 */
open class SelectionCreator(
    private val matisse: Matisse,
    mimeTypes: Set<MimeType>,
    mediaTypeExclusive: Boolean
) {
    protected val selectionSpec: SelectionSpec = SelectionSpec.getCleanInstance()

    init {
        selectionSpec.mimeTypeSet = mimeTypes
        selectionSpec.mediaTypeExclusive = mediaTypeExclusive
    }

    /**
     * The screen [forResult] opens: videos alone are picked on the video screen.
     */
    protected open fun activityClass(): Class<out Activity> {
        return if (selectionSpec.onlyShowVideos()) MyMatisseVideoActivity::class.java else MyMatisseActivity::class.java
    }

    fun countable(countable: Boolean): SelectionCreator {
        selectionSpec.countable = countable
        return this
    }

    fun capture(enable: Boolean): SelectionCreator {
        selectionSpec.capture = enable
        return this
    }

    fun originalEnable(enable: Boolean): SelectionCreator {
        selectionSpec.originalable = enable
        return this
    }

    /**
     * Orientation of the picker screen, one of the ActivityInfo.SCREEN_ORIENTATION_* values.
     */
    fun restrictOrientation(orientation: Int): SelectionCreator {
        selectionSpec.orientation = orientation
        return this
    }

    /**
     * Largest original image in MB.
     */
    fun maxOriginalSize(size: Int): SelectionCreator {
        selectionSpec.originalMaxSize = size
        return this
    }

    fun isCrop(crop: Boolean): SelectionCreator {
        selectionSpec.isCrop = crop
        return this
    }

    fun maxSelectable(maxSelectable: Int): SelectionCreator {
        selectionSpec.maxSelectable = maxSelectable
        return this
    }

    fun maxVideoSelectable(maxSelectable: Int): SelectionCreator {
        selectionSpec.maxVideoSelectable = maxSelectable
        return this
    }

    fun captureStrategy(captureStrategy: CaptureStrategy): SelectionCreator {
        selectionSpec.captureStrategy = captureStrategy
        return this
    }

    fun thumbnailScale(scale: Float): SelectionCreator {
        selectionSpec.thumbnailScale = scale
        return this
    }

    /**
     * A request greater than 0 compresses the picked pictures as well.
     */
    fun imageCompressionRquest(request: Int): SelectionCreator {
        selectionSpec.imageCompressionRequest = request
        return this
    }

    fun imageEngine(imageEngine: ImageEngine): SelectionCreator {
        selectionSpec.imageEngine = imageEngine
        return this
    }

    /**
     * Ids or content Uris of the items to show checked when the picker opens.
     */
    fun videoCover(preselected: List<String>?): SelectionCreator {
        selectionSpec.preselectedItemIds = if (preselected == null) null else ArrayList(preselected)
        return this
    }

    fun imageGrayocss(grayOut: Boolean): SelectionCreator {
        selectionSpec.imageGrayocss = grayOut
        return this
    }

    fun autoFinishAfterPickVideo(autoFinish: Boolean): SelectionCreator {
        selectionSpec.autoFinishAfterPickVideo = autoFinish
        return this
    }

    fun addFilter(filter: Filter): SelectionCreator {
        val filters = selectionSpec.filters ?: ArrayList<Filter>().also { selectionSpec.filters = it }
        filters.add(filter)
        return this
    }

    /**
     * Opens the picker from the Matisse's Fragment, or else its Activity; the result comes back to
     * onActivityResult with [requestCode]. With [supportGif] false, GIF pictures can't be
     * picked.
     */
    @JvmOverloads
    fun forResult(requestCode: Int, supportGif: Boolean = true) {
        val activity = matisse.getActivity() ?: return
        selectionSpec.supportGif = supportGif
        val intent = Intent(activity, activityClass())
        val fragment = matisse.getFragment()
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode)
        } else {
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
