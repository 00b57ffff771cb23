package matisse.mymatisse.utils

import android.content.Context
import android.os.Build

object Platform {
    @JvmStatic
    fun hasKitKat(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
    }

    /**
     * The application's package name, the prefix of its FileProvider authority.
     */
    @JvmStatic
    fun getPackageName(context: Context): String {
        return context.applicationContext.packageName
    }
}
