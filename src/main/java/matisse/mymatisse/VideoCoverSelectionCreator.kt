package matisse.mymatisse

import android.app.Activity

import com.ralrafen.MimeType

import matisse.MyMatisseVideoCoverActivity

/**
 * A picker request for a video's cover picture: [forResult] opens [MyMatisseVideoCoverActivity].
 */
class VideoCoverSelectionCreator(
    matisse: Matisse,
    mimeTypes: Set<MimeType>,
    mediaTypeExclusive: Boolean
) : SelectionCreator(matisse, mimeTypes, mediaTypeExclusive) {

    override fun activityClass(): Class<out Activity> {
        return MyMatisseVideoCoverActivity::class.java
    }
}
