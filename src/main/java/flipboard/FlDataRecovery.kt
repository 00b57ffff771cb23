package flipboard

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import flipboard.json.JsonSerializationWrapper
import flipboard.model.CommentaryResult
import flipboard.model.Image
import flipboard.model.MagazineListResult
import flipboard.model.UserInfo
import flipboard.model.UserState
import flipboard.service.Flap
import flipboard.service.FlapClient
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.service.User
import flipboard.toolbox.putString2
import flipboard.toolbox.rx.ObserverAdapter
import flipboard.util.ActivityUtil
import flipboard.util.Log
import flipboard.util.appContext
import rx.schedulers.Schedulers

/**
 * Recovers the data of an older flipboard account bound to this app: the account logs in, its
 * magazines and user state are kept in this object's own preferences, and its sections open with
 * the account's user id (Section.uidOverride).
 */
object FlDataRecovery {
    const val KEY_USER_NAME = "user_name"
    const val KEY_UID = "uid"

    private val log = Log.getLog("FlDataRecovery")
    /** The user the state requests are made for; kept while the same account is bound. */
    private var user: User? = null

    fun getPreferences(): SharedPreferences = appContext().getSharedPreferences("fl_data_recovery", Context.MODE_PRIVATE)

    /** The bound account's user id, null while no account is bound. */
    fun getUserId(): String? = getPreferences().getString(KEY_UID, null)

    fun isBound(): Boolean = getUserId() != null

    /** Keys carry the user id, so data of a formerly bound account is never shown for another. */
    fun getMagazinesKey() = "magazines_${getUserId()}"

    fun getUserStateKey() = "user_state_${getUserId()}"

    fun login(email: String, password: String, observer: Flap.AccountRequestObserver) {
        FlipboardManager.instance.login(FlipboardManager.instance.user, email, password, false, observer)
    }

    /** Profile metrics (articles, magazineCount, favorite, ...) of the account. */
    fun requestProfile(userId: String, observer: Flap.CommentaryObserver) {
        FlipboardManager.instance.fetchCommentaryForIds(listOf("flipboard-_posts_:m:$userId-0"), observer)
    }

    fun requestUserState(userId: String, observer: Flap.TypedResultObserver<UserState>) {
        val stateUser = user?.takeIf { it.uid == userId } ?: User(userId).also { user = it }
        FlipboardManager.instance.requestUserState(stateUser, -1, observer)
    }

    /** Stores the account's magazines and user state as JSON, read by DataRecoveryResultActivity. */
    fun loadUserData(userId: String) {
        FlapClient.getNetwork().getUserMagazines(userId)
                .subscribeOn(Schedulers.io())
                .subscribe(object : ObserverAdapter<MagazineListResult>() {
                    override fun onNext(result: MagazineListResult) {
                        getPreferences().putString2(getMagazinesKey(), JsonSerializationWrapper.toJsonString(result))
                    }

                    override fun onError(e: Throwable) {
                        log.warning("failed to load magazines of %s: %s", userId, e)
                    }
                })
        requestUserState(userId, object : Flap.TypedResultObserver<UserState> {
            override fun notifySuccess(result: UserState) {
                getPreferences().putString2(getUserStateKey(), JsonSerializationWrapper.toJsonString(result))
            }

            override fun notifyFailure(message: String?) {
                log.warning("failed to load user state of %s: %s", userId, message)
            }
        })
    }

    /** The avatar of the account's flipboard service, if it has one. */
    fun getAvatar(userInfo: UserInfo): Image? = userInfo.get().myServices?.firstOrNull { "flipboard" == it.service }?.profileImage

    /**
     * Opens the section [remoteId] as the account [userId] sees it: the section's feed is fetched
     * with that user id.
     */
    fun recover(remoteId: String, userId: String) {
        val section = Section(remoteId, null, "flipboard", null, false)
        section.uidOverride = userId
        // Transient sections are looked up first, so this one is found before any of the same id.
        FlipboardManager.instance.user.transientSections.add(0, section)
        val context: Context = FlipboardManager.instance.currentActivity ?: appContext()
        val intent = ActivityUtil.createSectionIntent(context, remoteId, "data_recovery").putExtra("extra.uid.override", userId)
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }

    fun unbind() = clear()

    /** Forgets the bound account and everything recovered from it. */
    fun clear() {
        user = null
        getPreferences().edit().clear().apply()
    }
}
