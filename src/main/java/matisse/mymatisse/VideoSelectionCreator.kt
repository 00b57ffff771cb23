package matisse.mymatisse

import android.app.Activity

import com.ralrafen.MimeType

import matisse.MyMatisseVideoActivity

/**
 * A picker request for one video: [forResult] opens [MyMatisseVideoActivity].
 */
class VideoSelectionCreator(
    matisse: Matisse,
    mimeTypes: Set<MimeType>,
    mediaTypeExclusive: Boolean
) : SelectionCreator(matisse, mimeTypes, mediaTypeExclusive) {

    override fun activityClass(): Class<out Activity> {
        return MyMatisseVideoActivity::class.java
    }
}
