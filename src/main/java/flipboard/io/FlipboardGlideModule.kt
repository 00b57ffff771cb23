/*
 * Sets up Glide for the whole app: a disk cache in the internal cache directory, plus debug
 * logging when the CDN log switch is on.
 */
package flipboard.io

import android.content.Context
import android.util.Log
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory
import com.bumptech.glide.module.AppGlideModule
import flipboard.util.FlipboardUtil

@Suppress("unused")
@GlideModule
class FlipboardGlideModule : AppGlideModule() {
    /**
     * toLong binds only to the last 1024, which makes the whole product a Long: 524,288,000 bytes.
     */
    override fun applyOptions(context: Context, builder: GlideBuilder) {
        // 500 MB disk cache in the app's internal cache directory
        builder.setDiskCache(InternalCacheDiskCacheFactory(context, 500 * 1024 * 1024.toLong()))

        // Enable Glide logging with advanced log switch.
        if (FlipboardUtil.isCdnLogEnabled()) {
            builder.setLogLevel(Log.DEBUG)
        }
    }

    /**
     * Returning false skips Glide modules declared in the manifest, so only annotated modules are
     * used.
     */
    override fun isManifestParsingEnabled(): Boolean {
        return false
    }
}
