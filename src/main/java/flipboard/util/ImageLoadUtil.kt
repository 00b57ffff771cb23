/*
 * Starts Glide loads into an ImageView with one of three treatments: a circle-cropped avatar with
 * a fixed default drawable, rounded corners of a caller-given radius, or a circle crop with an
 * optional caller-supplied placeholder. Each method builds its RequestOptions and starts the load
 * in the same call, so nothing is shared between calls.
 */
package flipboard.util

import android.content.Context
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions

import flipboard.cn.R

/**
 * 图片加载，使用Glide方式加载
 */
object ImageLoadUtil {

    fun loadCircleAvatar(context: Context, url: String?, imageView: ImageView) {
        // The default drawable is shown while loading, when loading fails, and as Glide's fallback
        // when url is null.
        val options =
            RequestOptions.placeholderOf(R.drawable.avatar_default_rectangle)
                .error(R.drawable.avatar_default_rectangle)
                .fallback(R.drawable.avatar_default_rectangle)
                .centerCrop()

        Glide.with(context)
            .load(url)
            .apply(options)
            .apply(RequestOptions.circleCropTransform())
            .into(imageView)

    }

    fun loadRoundedImage(
        context: Context,
        params: Any?,
        imageView: ImageView,
        radius: Int
    ) {
        Glide.with(context)
            .load(params)
            .apply(RequestOptions.bitmapTransform(RoundedCorners(radius)))
            .into(imageView)
    }

    /**
     * 加载图片，根据图片url加载图片，如果加载失败使用本地占位图替换
     */
    fun loadImageWithPlaceholder(context: Context, url: String?, drawable: Int?, imageView: ImageView) {

        // options is null only when drawable is null; then no placeholder, error or fallback image
        // is set, and only the circle crop below is applied.
        val options = drawable?.let {
            RequestOptions.placeholderOf(it)
                .error(it)
                .fallback(it)
                .centerCrop()
        }

        if (options == null) {
            Glide.with(context).load(url)
                .apply(RequestOptions.circleCropTransform())
                .into(imageView)
        } else {
            Glide.with(context).load(url)
                .apply(options)
                .apply(RequestOptions.circleCropTransform())
                .into(imageView)
        }
    }

}
