/*
 * Moves a user id left by an older install into the regular_user preferences and later turns that
 * user's stored sections into follows. migrateLegacyUid sets the uid, and isRegularUser is true
 * while it is set. registerUserSections maps the sections saved under that uid through a bundled
 * JSON asset, follows the matches and then clears the uid, so the flow runs once.
 */
package flipboard.service

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import flipboard.json.JsonSerializationWrapper
import flipboard.model.RegularSection
import flipboard.model.SectionMapping
import flipboard.toolbox.HttpUtil
import flipboard.toolbox.putBoolean2
import flipboard.toolbox.putString2
import flipboard.util.FlipboardUtil
import flipboard.util.Log
import flipboard.util.appContext
import flipboard.util.runTask

object RegularUserFlow {
    /** The flow itself, as the Java callers name it. */
    @JvmField
    val instance = this

    private val regularUserPrefs : SharedPreferences by lazy { appContext().getSharedPreferences("regular_user", Context.MODE_PRIVATE) }
    private val uidPrefs : SharedPreferences by lazy { appContext().getSharedPreferences("uid-prefs", Context.MODE_PRIVATE) }
    val settingsPrefs : SharedPreferences by lazy { appContext().getSharedPreferences("flipboard_settings", Context.MODE_PRIVATE) }

    /**
     * Checks the prefix without regard to case, then takes the text after the last slash. For
     * example, "flipboard/user/42" gives "42", "Flipboard/User/a/b" gives "b", and anything else
     * gives null.
     */
    private fun parseUserId(remoteId: String): String? {
        // 从 flipboard/user/<用户ID> 形式的 remoteId 中解析出用户的ID
        if (remoteId.startsWith("flipboard/user/", true)) {
            return remoteId.substringAfterLast('/')
        }
        return null
    }

    /**
     * 把旧版本 uid-prefs 中的 uid 迁移过来
     */
    fun migrateLegacyUid() : Boolean {
        // do_first_launch defaults to true, so a missing key counts as a first launch and nothing
        // is migrated. Only a stored false lets the old uid through, and an empty or "0" uid is
        // skipped.
        if (!settingsPrefs.getBoolean("do_first_launch", true)) {
            // 非首次启动，从旧版本uid-prefs中获取
            val oldUid =  uidPrefs.getString("uid", null)
            if (!TextUtils.isEmpty(oldUid) && "0" != oldUid) {
                regularUserPrefs.putString2(uidKey, oldUid!!)
                return true
            }
        }
        return false
    }


    fun loadSectionMapping() : SectionMapping? {
        // use closes the asset stream even when reading fails. A missing asset or read error
        // propagates, and a null from the parser is returned as is.
        return appContext().assets.open("regularUserSectionMapping.json").use {
            return@use JsonSerializationWrapper.readFromStream(it, SectionMapping::class.java)
        }
    }

    /**
     * Builds one Section per sections row whose uid matches the stored uid; a missing uid queries
     * with "". The HashSet drops Sections that compare equal.
     */
    fun loadUserSections(fromCache : Boolean): Set<Section> {
        val uid = regularUserPrefs.getString(uidKey, "")
        val sections = HashSet<Section>()
        FlipboardManager.instance.runDatabaseHandler("sections", fromCache, object : DatabaseHandler() {
            override fun execute() {
                query("SELECT descriptor,sectionId,title,service,image,tocItem,id,pos,remoteId,private,unreadRemoteId,metaData FROM sections WHERE uid = ?", uid)
                while (cursor.moveToNext()) {
                    val section = Section(this)
                    sections.add(section)
                }
            }
        })
        return sections
    }

    /**
     * 标记是否进行过第一次启动
     */
    fun markFirstLaunchDone() {
        val settingsSharedPrefs = settingsPrefs
        if (!settingsSharedPrefs.getBoolean("do_first_launch", true)) {
            // 将 do_first_launch 置为 true
            settingsSharedPrefs.putBoolean2("do_first_launch", true)
        }
    }

    fun registerUserSections() {
        val uid = regularUserPrefs.getString(uidKey, null)
        // Null and empty both return here, so once the uid is cleared below, a repeat call does
        // nothing.
        if (TextUtils.isEmpty(uid)) {
            return
        }
        val sections = loadUserSections(false)
        val regularSectionMapping = loadSectionMapping()

        val magazines = HashSet<RegularSection>()
        if (regularSectionMapping != null) {
            regularSectionMapping.let { (byUser, bySection) ->
                sections.forEach {
                    // Each decoded remoteId is looked up twice: by user id and by the full id. For
                    // example, "flipboard%2Fuser%2F42" decodes to "flipboard/user/42", which gives
                    // the user key "42". Both hits go into one set, so a section is followed once.
                    val decoded = HttpUtil.urlDecodeUtf8(it.remoteId)
                    byUser[parseUserId(decoded)]?.let { mappedSections ->
                        magazines.addAll(mappedSections)
                    }
                    bySection[decoded]?.let { mappedSection ->
                        magazines.add(mappedSection)
                    }
                }
            }
        }

        magazines.forEach {
            FlipboardManager.instance.currentUser.followSection(Section(it), true, true, "regular_user")
        }
        // 清空当前uid
        runTask {
            regularUserPrefs.putString2(uidKey, "")
        }
    }

    /** A user whose legacy uid was migrated and whose sections are not yet registered. */
    fun isRegularUser(): Boolean = !TextUtils.isEmpty(regularUserPrefs.getString(uidKey, null))

    /** The first-run group positions saved for a regular user, e.g. "0,3". */
    fun getSelectedGroupIndexes(): List<Int> =
            (regularUserPrefs.getString("selected_group_indexes", null) ?: "").split(',').mapNotNull { it.trim().toIntOrNull() }

    fun markInviteShown() {
        regularUserPrefs.putBoolean2("invite_shown", true)
    }

    /**
     * True only when do_first_launch is stored as false.
     */
    fun isNotFirstLaunch(): Boolean {
        return !settingsPrefs.getBoolean("do_first_launch", true)
    }

    private val log by lazy { Log.getLog("regular_user", FlipboardUtil.isCdnLogEnabled()) }
}
