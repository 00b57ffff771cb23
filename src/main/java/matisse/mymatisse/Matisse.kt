/*
 * Entry point for launching a media picker and reading its results: an instance holds the calling
 * Activity and an optional Fragment through weak references, and passes itself to one of three
 * selection creators that configure the picker. After the picker returns, the companion's obtain
 * functions read the selected uris, paths, ids or compressed paths from the result Intent under
 * fixed extra keys. The creators take the instance itself and so depend on getActivity and
 * getFragment to find their caller.
 */
package matisse.mymatisse

import android.app.Activity
import android.content.Intent
import android.net.Uri

import androidx.fragment.app.Fragment

import com.ralrafen.MimeType

import java.lang.ref.WeakReference

class Matisse(
    activity: Activity?,
    fragment: Fragment? = null
) {
    /**
     * Held weakly so a retained Matisse does not keep a finished Activity in memory; getActivity
     * returns null once the Activity has been collected.
     */
    @JvmField
    val activityRef: WeakReference<Activity> = WeakReference(activity)
    /**
     * Created even when fragment is null, so getFragment then returns null through get() rather
     * than through the safe call.
     */
    @JvmField
    val fragmentRef: WeakReference<Fragment>? = WeakReference(fragment)

    companion object {
        /**
         * Start Matisse from an Activity.
         *
         * @param activity Activity instance.
         * @return Matisse instance.
         */
        fun from(activity: Activity?): Matisse {
            return Matisse(activity)
        }

        /**
         * Obtain user's selected result Uris.
         *
         * @param data result Intent
         * @return Result Uris List.
         */
        fun obtainResult(data: Intent): ArrayList<Uri>? {
            // Returns null when the Intent has no extra under this key; the other obtain functions
            // behave the same way for their own keys.
            return data.getParcelableArrayListExtra("extra_result_selection")
        }

        fun obtainPathResult(data: Intent): List<String>? {
            return data.getStringArrayListExtra("extra_result_selection_path")
        }

        fun obtainIdResult(data: Intent): List<String>? {
            return data.getStringArrayListExtra("extra_result_selection_id")
        }

        fun obtainCompressResult(data: Intent): List<String>? {
            return data.getStringArrayListExtra("extra_result_selection_compress")
        }
    }

    /**
     * Creates a [SelectionCreator] for the given MIME types with media types exclusive.
     *
     * @param mimeTypes MimeType set to select.
     * @return [SelectionCreator] for these MIME types.
     */
    fun choose(mimeTypes: Set<MimeType>): SelectionCreator {
        // Media type exclusivity is fixed to true here; createSelectionCreator lets the caller
        // choose it.
        return createSelectionCreator(mimeTypes, true);
    }

    fun createSelectionCreator(mimeTypes: Set<MimeType>, mediaTypeExclusive: Boolean): SelectionCreator {
        return SelectionCreator(this, mimeTypes, mediaTypeExclusive)
    }

    fun createVideoSelectionCreator(mimeTypes: Set<MimeType>, mediaTypeExclusive: Boolean): VideoSelectionCreator {
        return VideoSelectionCreator(this, mimeTypes, mediaTypeExclusive)
    }

    /**
     * Like choose, this fixes media type exclusivity to true for the video cover creator.
     */
    fun createVideoCoverSelection(mimeTypes: Set<MimeType>): VideoCoverSelectionCreator {
        return createVideoCoverSelectionCreator(mimeTypes, true)
    }

    fun createVideoCoverSelectionCreator(mimeTypes: Set<MimeType>, mediaTypeExclusive: Boolean): VideoCoverSelectionCreator {
        return VideoCoverSelectionCreator(this, mimeTypes, mediaTypeExclusive)
    }

    fun getActivity(): Activity? {
        return activityRef.get()
    }

    fun getFragment(): Fragment? {
        return fragmentRef?.get()
    }
}
