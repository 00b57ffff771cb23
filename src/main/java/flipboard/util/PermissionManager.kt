package flipboard.util

import flipboard.model.Permission
import flipboard.model.PermissionResponse
import flipboard.service.FlapClient
import flipboard.toolbox.rx.ObserverAdapter

/**
 * The current user's permissions as the server gives them (posting, commenting, bans). They are
 * fetched after sign-in and at start; until then every permission is denied.
 */
class PermissionManager {

    /** Holds the last permission answer. */
    class PermissionData {
        var instance: PermissionResponse = PermissionResponse()
        var loaded = false

        val permission: Permission
            get() = instance.permission
    }

    companion object {
        @JvmField
        val permissionData = PermissionData()
        private val waiting = mutableListOf<() -> Unit>()

        /** Fetches the permissions and calls back (on the main thread) when they are in. */
        @JvmStatic
        fun refresh(onLoaded: (() -> Unit)?) {
            FlapClient.getPermission().subscribe(object : ObserverAdapter<PermissionResponse>() {
                override fun onNext(response: PermissionResponse) {
                    if (response.success) {
                        permissionData.instance = response
                    }
                    permissionData.loaded = true
                    val callbacks = waiting.toList()
                    waiting.clear()
                    callbacks.forEach { it() }
                    onLoaded?.invoke()
                }
            })
        }

        fun fetchPermissionData(onLoaded: () -> Unit) = refresh(onLoaded)

        fun fetchPermission(onLoaded: () -> Unit) = refresh(onLoaded)

        fun requestPermissions() = refresh(null)

        /** Runs the block now when the permissions are in, otherwise once they arrive. */
        fun doWhenLoaded(block: () -> Unit) {
            if (permissionData.loaded) {
                block()
            } else {
                waiting.add(block)
            }
        }

        /** Forgets the permissions, as on sign-out. */
        @JvmStatic
        fun reset() {
            permissionData.instance = PermissionResponse()
            permissionData.loaded = false
        }
    }
}
