/*
 * Wraps the sections from each topSections() emission in a SubFeedCoverItem; the getter builds a
 * new Observable on every access.
 */
package flipboard.gui.section

import androidx.lifecycle.ViewModel
import flipboard.model.SubFeedCoverItem
import flipboard.service.topSections
import rx.Observable

class SectionViewModel : ViewModel() {
    val subscribedFeedSectionCover: Observable<SubFeedCoverItem>
        get() = topSections().map {
            SubFeedCoverItem(null, it.sections)
        }
}
