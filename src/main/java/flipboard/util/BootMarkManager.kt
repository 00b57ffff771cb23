/*
 * Exposes two native functions that return nullable strings from the native library.
 */
package flipboard.util

object BootMarkManager {

    init {
        System.loadLibrary("native-lib")
    }

    external fun getBoot(): String? //读取boot

    external fun getUpdate(): String? //读取update
}
