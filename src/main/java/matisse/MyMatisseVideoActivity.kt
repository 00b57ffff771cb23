package matisse

import androidx.fragment.app.Fragment

import flipboard.gui.publishdynamic.VideoData

import matisse.model.mymatisse.fragment.MyVideoSelectionFragment
import matisse.mymatisse.entity.Album
import matisse.mymatisse.internal.entity.SelectionSpec

/**
 * The video picker: a tapped video is checked and, when the spec says so, returned at once.
 */
class MyMatisseVideoActivity : MyMatisseActivity() {

    override fun newFragment(album: Album): Fragment {
        return MyVideoSelectionFragment.newInstance(album)
    }

    /**
     * [video] has just been checked.
     */
    fun onVideoSelected(video: VideoData) {
        if (SelectionSpec.getInstance().autoFinishAfterPickVideo) {
            confirmSelection()
        }
    }

    fun finishSelection() {
        onSelectionFinished()
    }
}
