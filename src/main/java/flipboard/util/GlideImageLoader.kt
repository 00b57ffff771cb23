/*
 * Lets the banner library load each banner image through Glide, fetching the given path into the
 * given ImageView.
 */
package flipboard.util

import android.content.Context
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.youth.banner.loader.ImageLoader

class GlideImageLoader : ImageLoader() {

    override fun displayImage(
        context: Context,
        path: Any,
        imageView: ImageView
    ) {
        Glide.with(context).load(path).into(imageView)
    }
}
