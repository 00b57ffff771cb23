package flipboard.sections

import flipboard.util.BootMarkManager
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import sun.misc.Unsafe

/**
 * The device's boot/update marks, read by the app's native library (libnative-lib.so, not in the tree):
 * the host has no such library, so the object is built without loading it and reads no marks (null, which
 * the app turns into ""). The ad query every section page makes reads them.
 */
@Implements(BootMarkManager::class)
class ShadowBootMarkManager {
    @Implementation
    fun getBoot(): String? = null

    @Implementation
    fun getUpdate(): String? = null

    companion object {
        /** The object's static initializer without System.loadLibrary: only its INSTANCE. */
        @JvmStatic
        @Implementation
        fun __staticInitializer__() {
            val field = BootMarkManager::class.java.getDeclaredField("INSTANCE")
            val unsafe = Unsafe::class.java.getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null) as Unsafe
            val instance = BootMarkManager::class.java.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
            unsafe.putObject(unsafe.staticFieldBase(field), unsafe.staticFieldOffset(field), instance)
        }
    }
}
