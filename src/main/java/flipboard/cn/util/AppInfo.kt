/*
 * Exposes app and device metadata as computed properties, plus a per-install ID kept in private
 * SharedPreferences. Every getter recomputes on each read. Only installId writes state: it
 * generates and stores a random UUID the first time it finds none.
 */
package flipboard.cn.util

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Provides app metadata.
 * Version name is read from PackageManager.
 */
@Singleton
class AppInfo
    @Inject
    constructor(
        @ApplicationContext
        private val context: Context,
    ) {
        val versionName: String
            get() =
                try {
                    // PackageInfo.versionName may be null, so both null and an unknown package
                    // name give "".
                    context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
                } catch (e: PackageManager.NameNotFoundException) {
                    ""
                }

        val deviceModel: String get() = Build.MODEL

        val osVersion: String get() = "android"

        val variant: String get() = "awesome"

        // The preferences file is opened on the first installId read and reused afterwards.
        private val appPrefs: SharedPreferences by lazy {
            context.getSharedPreferences("app_info", Context.MODE_PRIVATE)
        }

        /**
         * App-scoped `install_id` persisted in SharedPreferences. Generated
         * on first access and reused afterwards.
         */
        val installId: String
            get() {
                val existing = appPrefs.getString("install_id", null)
                // A blank stored value counts as missing and is replaced.
                if (!existing.isNullOrBlank()) return existing
                val fresh = UUID.randomUUID().toString()
                // apply returns before the disk write finishes, but the in-memory preferences
                // already hold the new value for later reads.
                appPrefs.edit().putString("install_id", fresh).apply()
                return fresh
            }
    }
