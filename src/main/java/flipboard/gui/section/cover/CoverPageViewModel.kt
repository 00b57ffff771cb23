/*
 * Holds one lazily created CoverPageDataProvider and forwards cover work to it: saving the
 * measured image size, matching items against that size to decide ads, and supplying cover items.
 */
package flipboard.gui.section.cover

import androidx.lifecycle.ViewModel

import flipboard.model.CoverPageItem
import flipboard.model.FeedItem
import flipboard.service.CoverPageDataProvider

import rx.Observable

class CoverPageViewModel : ViewModel() {
    private val coverDataProvider: CoverPageDataProvider by lazy {
        CoverPageDataProvider()
    }

    fun updateCoverSize(width: Int, height: Int) {
        getDataProvider().setSavedWidth(width)
        getDataProvider().setSavedHeight(height)
    }

    fun isAdItem(lfItem: FeedItem?): Boolean {
        return getDataProvider().isSizeMatching(lfItem)
    }

    fun getDataProvider(): CoverPageDataProvider {
        return coverDataProvider
    }

    fun getCoverItemsObservable(): Observable<CoverPageItem> {
        // A null emission from the provider throws here instead of reaching subscribers.
        return getDataProvider().getCoverPageData().map { it!! }
    }

}
