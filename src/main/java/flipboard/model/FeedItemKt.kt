/*
 * Extends FeedItem and FeedSectionLink to choose a display source and to classify ads.
 * sourceSectionLink collects valid links from the item, its reason and its referring items on the
 * computation scheduler, then picks one; sourceText turns that pick into a name through
 * fallbackAuthorName.
 */
@file:JvmName("FeedItemKt")

package flipboard.model

import android.text.TextUtils
import flipboard.service.FlipboardManager
import flipboard.service.isCuratorMagazineNumericId
import flipboard.service.isMixSection
import rx.Observable
import rx.schedulers.Schedulers

fun FeedItem.category(): String? = sectionLinks?.firstOrNull { !TextUtils.isEmpty(it.category) }?.category

/**
 * Takes the item's own first link, else the first referrer's first link, and uses its title; if
 * that title is null, even when a link exists, it falls through to feedTitle, then
 * authorDisplayName.
 */
fun FeedItem.fallbackSectionLinkAuthorName(): String = (sectionLinks?.firstOrNull()
        ?: referredByItems?.firstOrNull()
        ?.sectionLinks
        ?.firstOrNull())
        ?.title
        ?: feedTitle
        ?: authorDisplayName ?: ""

fun FeedSectionLink?.isValid() = this != null && !remoteid.isNullOrBlank() && !title.isNullOrBlank()

/**
 * Own links come first, then reason links, then referrer links, so each find returns the earliest
 * match in that order within its category.
 */
fun FeedItem.sourceSectionLink(onlyFollowed: Boolean = false): Observable<FeedSectionLink?> {
    return Observable.just(this).map {
        val validSectionLinks = mutableListOf<FeedSectionLink>()
        this.sectionLinks?.map { link ->
            if (link.isValid()) {
                validSectionLinks.add(link)
            }
        }

        val validReasonSectionLinks = mutableListOf<FeedSectionLink>()
        this.reason?.sectionLinks?.map { link ->
            if (link.isValid()) {
                validReasonSectionLinks.add(link)
            }
        }

        val validReferSectionLinks = mutableListOf<FeedSectionLink>()
        this.referredByItems?.map { refer ->
            refer.sectionLinks?.map { link ->
                if (link.isValid()) {
                    validReferSectionLinks.add(link)
                }
            }
        }

        validSectionLinks.addAll(validReasonSectionLinks)
        validSectionLinks.addAll(validReferSectionLinks)

        // With onlyFollowed set, a link passes only if the current user has a section with its
        // remoteid.
        fun checkFollowing(it: FeedSectionLink): Boolean {
            if (onlyFollowed) {
                return FlipboardManager.instance.user.findSectionById(it.remoteid) != null
            }
            return true
        }
        // Prefer a publisher section, then a curator magazine, then a mixed section
        validSectionLinks.find { checkFollowing(it) && it.isPublisherSection() } ?: validSectionLinks.find { checkFollowing(it) && isCuratorMagazineNumericId(it.remoteid) } ?: validSectionLinks.find { checkFollowing(it) && it.isMixedSection() }
    }.subscribeOn(Schedulers.computation())
}

/**
 * Unlike fallbackSectionLinkAuthorName, this prefers the referrer's first link over the item's own
 * first link.
 */
fun FeedItem.sourceSectionRemoteId(): String = (this.referredByItems?.firstOrNull()?.sectionLinks?.firstOrNull() ?: this.sectionLinks?.firstOrNull())?.remoteid ?: ""

fun FeedItem.fallbackAuthorName(sectionLinkTitle: String?): String =
        sectionLinkTitle ?: feedTitle ?: authorDisplayName ?: ""

/**
 * Any non-null link whose remoteid fails the curator magazine check counts as a publisher section.
 */
fun FeedSectionLink?.isPublisherSection() = this != null && !isCuratorMagazineNumericId(remoteid)
fun FeedSectionLink?.isMixedSection() = if (this == null) false else isMixSection(remoteid)

fun FeedItem.isAdPost() = subtype == "apost"
fun FeedItem.isHalfAdPost() = subtype == "hapost"
/**
 * True when any of the click tracking URLs, impression tracking URLs or metric values is present.
 */
val FeedItem.isPromotedAdItem: Boolean get() = !(this.clickTrackingUrls.isNullOrEmpty() && this.impressionTrackingUrls.isNullOrEmpty() && this.metricValues == null)

fun FeedItem.sourceText(onlyFollowed: Boolean = false): Observable<String?> {
    return sourceSectionLink(onlyFollowed).map {
        this@sourceText.fallbackAuthorName(it?.title)
    }
}
