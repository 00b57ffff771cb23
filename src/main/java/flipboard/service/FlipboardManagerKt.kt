package flipboard.service

import flipboard.app.FlipboardApplication
import flipboard.io.NetworkManager
import flipboard.json.FlipboardSerializer
import flipboard.json.JsonSerializationWrapper
import flipboard.model.TabIconConfig
import flipboard.service.audio.AudioControl
import flipboard.toolbox.AndroidUtil
import flipboard.toolbox.persist.DiskPersister
import flipboard.toolbox.persist.MemoryBackedPersister
import flipboard.toolbox.putBoolean2
import flipboard.toolbox.putInt2
import flipboard.util.FlipboardUtil
import flipboard.util.Log
import flipboard.util.sharedPrefs
import java.io.File
import rx.Observable
import rx.schedulers.Schedulers

object FlipboardManagerKt {

    private val LOG = Log.getLogger("FlipboardManagerKt", FlipboardUtil.isCdnLogEnabled())

    val audioControl: AudioControl by lazy { AudioControl() }

    /**
     * Evaluated once, on first access. If there is no current user or no matching section at that
     * moment, the null result stays cached for the life of the process.
     */
    val coverStoriesSection: Section? by lazy {
        FlipboardManager.instance.currentUser?.findSectionWithAuthPrefix("auth/flipboard/coverstories")
    }

    /**
     * Kept in shared preferences, so the count survives restarts. It reads as 0 until it is first
     * written.
     */
    var deviceInfoAccessCount: Int
        get() = sharedPrefs().getInt("pref.key.device.info.access.count", 0)
        set(pageCount:  Int) {
            sharedPrefs().putInt2("pref.key.device.info.access.count", pageCount)
        }

    fun setLoginSuccess(value: Boolean) {
        sharedPrefs().putBoolean2("pref.key.login.success", value)
    }

    /**
     * The backing file sits in the app cache directory, so the system may delete it. Callers must
     * cope with the persisted data being gone.
     */
    fun createMemoryBackedPersister(fileName: String): MemoryBackedPersister {
        val file = File(FlipboardApplication.instance.cacheDir, fileName)
        return MemoryBackedPersister(DiskPersister(file, FlipboardSerializer()))
    }

    fun unregisterRemoteFile(remote: String) {
        FlipboardManager.instance.remoteFiles.remove(remote)
    }

    /**
     * Every emission from the watched file re-parses its bytes (the pair's second value) into a
     * TabIconConfig. Both the read and the parse run on the io scheduler.
     */
    fun getTabIconConfig(): Observable<TabIconConfig> {
        return FlipboardManager.instance.getWatchedFile("tab_icon_config.json")
                .asObservable()
                .map<TabIconConfig> { it.second.let { data -> JsonSerializationWrapper.readFromBytes(data,TabIconConfig::class.java) } }
                .subscribeOn(Schedulers.io())
    }

    // Returns true only once, the first time this is asked while the network check fails
    fun consumeOfflineNotice(): Boolean {
        // The flag lives only in memory, so the notice can return true again after a process
        // restart. While on Wi-Fi the flag is left untouched, so a later call made off Wi-Fi still
        // gets its one true.
        return if (offlineNoticePending && !NetworkManager.instance.isOnWifi()) {
            offlineNoticePending = false
            true
        } else {
            false
        }
    }

    private var offlineNoticePending = true

    /** The remote config files kept by the manager (tab icons and the like). */
    @JvmField
    val configCache = ConfigCache()

    /** Whether the user has signed in on this device. */
    @JvmField
    val loginState = LoginState()

    class ConfigCache {
        fun getTabIconConfig(): Observable<TabIconConfig> = FlipboardManagerKt.getTabIconConfig()

        /** Stops watching a remote config file, so the next read fetches it again. */
        fun remove(fileName: String) = unregisterRemoteFile(fileName)
    }

    class LoginState {
        fun update(loggedIn: Boolean) = setLoginSuccess(loggedIn)

        fun setLoginSuccess(loggedIn: Boolean) = FlipboardManagerKt.setLoginSuccess(loggedIn)
    }
}

// Names the Kotlin screens use for the manager's helpers above.

val loginState: FlipboardManagerKt.LoginState
    get() = FlipboardManagerKt.loginState

fun getAudioControl(): AudioControl = FlipboardManagerKt.audioControl

fun getDeviceInfoAccessCount(): Int = FlipboardManagerKt.deviceInfoAccessCount

fun setDeviceInfoAccessCount(count: Int) {
    FlipboardManagerKt.deviceInfoAccessCount = count
}

/** How often the user has looked at the collected device information. */
object deviceInfoAccessCounter {
    fun getAccessCount(): Int = FlipboardManagerKt.deviceInfoAccessCount
}

/** The signed-in user's cover stories section (null when there is none). */
object coverStoriesSectionHolder {
    fun getSection(): Section? = FlipboardManagerKt.coverStoriesSection
}

/** The section ads on the cover page report their clicks and impressions against. */
object flipboardManager {
    val accountUserId: Section?
        get() = FlipboardManagerKt.coverStoriesSection

    fun createMemoryBackedPersister(fileName: String): MemoryBackedPersister =
            FlipboardManagerKt.createMemoryBackedPersister(fileName)
}

object networkManager {
    fun consumeOfflineNotice(): Boolean = FlipboardManagerKt.consumeOfflineNotice()
}

object deviceInfo {
    fun getDeviceId(): String = AndroidUtil.getDeviceId(FlipboardApplication.instance)
}

/** True when the app was installed from an app bundle (as split APKs). */
fun isUsingBundle(): Boolean = !FlipboardApplication.instance.applicationInfo.splitSourceDirs.isNullOrEmpty()
