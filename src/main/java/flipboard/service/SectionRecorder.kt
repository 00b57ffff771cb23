/*
 * Records how often each section is viewed, stored as JSON per section ID in a private
 * SharedPreferences file, and ranks the top entries from those counts. It also keeps an in-memory
 * set of sections already logged and decides which remote IDs are excluded from tracking. Once
 * register has been called, it turns follow-state events into SectionChangedEvent posts.
 */
package flipboard.service

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils

import flipboard.event.SectionChangedEvent
import flipboard.json.JsonSerializationWrapper
import flipboard.model.ProfileSection
import flipboard.model.SectionFollowStateChangedEvent
import flipboard.model.SectionViewCountInfo
import flipboard.util.FlipboardUtil
import flipboard.util.Log
import flipboard.util.appContext
import flipboard.util.registerSafely

import java.util.HashMap
import java.util.HashSet

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

object SectionRecorder {
    /** The object itself, as its callers name it. */
    @JvmField
    val instance = this

    private val log = Log.create("SectionRecorder", FlipboardUtil.isCdnLogEnabled())

    private const val prefName = "section_record"

    /**
     * Held only in memory, so this set starts empty each time the process starts.
     */
    private val loggedSectionIds = HashSet<String>()

    /**
     * Each key is a section ID and each value a JSON SectionViewCountInfo.
     */
    private val sectionViewCountPref: SharedPreferences = appContext().getSharedPreferences(prefName, Context.MODE_PRIVATE)

    /**
     * The follow-state handler posts only for remote IDs that have an entry here.
     */
    private val sectionIdsByRemoteId = HashMap<String, String>()

    private var publisherLabel = "publisher"

    private var topicLabel = "topic"

    /**
     * Values that are not strings or fail to parse are skipped. The six highest counts are kept
     * and then reordered by type(), so the result is not ordered by count.
     */
    fun getMostViewedSectionInfo(): List<SectionViewCountInfo> {
        val readValues = sectionViewCountPref.all.values.mapNotNull {
            JsonSerializationWrapper.readFromString(it as? String, SectionViewCountInfo::class.java)
        }.toList()

        return readValues.sortedByDescending {
            it.viewCount
        }.take(6).sortedBy {
            it.type()
        }
    }

    private fun getSectionTypeLabel(remoteId: String?): String {
        // A null ID gets an empty label, a curator magazine ID with a number in the checked range
        // gets topicLabel, and any other ID gets publisherLabel.
        return when {
            remoteId == null -> {
                ""
            }
            isCuratorMagazineNumericId(remoteId) -> {
                topicLabel
            }
            else -> {
                publisherLabel
            }
        }
    }

    fun recordSectionView(sectionId: String) {
        // An absent or empty entry starts at count 1, and a stored count of 4 is written back as
        // 5. If the stored JSON fails to parse, the result is null and nothing is written.
        val sectionViewCountInfo = sectionViewCountPref.getString(sectionId, null).let {
            if (TextUtils.isEmpty(it)) {
                SectionViewCountInfo(sectionId, 1)
            } else {
                JsonSerializationWrapper.readFromString(it, SectionViewCountInfo::class.java)?.apply {
                    viewCount += 1
                }
            }
        }

        sectionViewCountInfo?.let {
            sectionViewCountPref.edit().putString(sectionId, JsonSerializationWrapper.toJsonString(it)).apply()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSectionSectionFollowStateChanged(event: SectionFollowStateChangedEvent) {
        log.debug("onSectionUnfollowed $event")
        sectionIdsByRemoteId[event.remoteId]?.let {
            // Following uses the default action, while unfollowing uses whatever
            // SectionChangedEvent.currentAction holds at that moment.
            val action = if (event.followed) SectionChangedEvent.DEFAULT_ACTION else SectionChangedEvent.currentAction
            EventBus.getDefault().post(SectionChangedEvent(
                    it,
                    ProfileSection(event.title, event.remoteId, getSectionTypeLabel(event.remoteId)),
                    action))
        }
    }

    fun clearViewCounts() {
        sectionViewCountPref.edit().clear().apply()
    }

    fun register() {
        // The @Subscribe handler receives events only after this registration.
        EventBus.getDefault().registerSafely(this)
    }

    fun isSectionLogged(sectionId: String?): Boolean {
        if (sectionId == null) return false
        return loggedSectionIds.contains(sectionId)
    }

    fun markSectionLogged(sectionId: String?) {
        sectionId?.let {
            loggedSectionIds += it
        }
    }

    fun isTrackableSection(remoteId: String?): Boolean {
        return !isExcludedSection(remoteId)
    }

    /**
     * Excluded are null, the cover stories ID, every smix section and two specific curator
     * magazine IDs.
     */
    fun isExcludedSection(remoteId: String?): Boolean =
            remoteId == null ||
                    remoteId == "auth/flipboard/coverstories" ||
                    isSmixSection(remoteId) ||
                    remoteId == "flipboard/curator%2Fmagazine%2F1KcuSX1fTs6KoT58eM3e5g%3Am%3A8004234341" ||
                    remoteId == "flipboard/curator%2Fmagazine%2FhyZThuspRtWWFixnvn085A%3Am%3A6000000006"

    /** The names some screens use for the members above. */
    fun getInstance() = this

    fun clearRecords() = clearViewCounts()

    fun getSectionViewCounts(): List<SectionViewCountInfo> = getMostViewedSectionInfo()
}
