package flipboard.service

import flipboard.app.FlipboardApplication
import flipboard.io.NetworkManager
import flipboard.json.FlipboardSerializer
import flipboard.json.JsonSerializationWrapper
import flipboard.model.TabIconConfig
import flipboard.service.audio.AudioControl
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
                .map { it.second.let { data -> JsonSerializationWrapper.readFromBytes(data,TabIconConfig::class.java) } }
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
}
