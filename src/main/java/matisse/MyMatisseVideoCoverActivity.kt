package matisse

import androidx.fragment.app.Fragment

import matisse.model.mymatisse.fragment.MyVideoCoverSelectionFragment
import matisse.mymatisse.entity.Album

/**
 * The picker of a video's cover picture.
 */
class MyMatisseVideoCoverActivity : MyMatisseActivity() {

    override fun newFragment(album: Album): Fragment {
        return MyVideoCoverSelectionFragment.newInstance(album)
    }

    fun completeSelection() {
        confirmSelection()
    }

    fun closeSelection() {
        onSelectionFinished()
    }
}
