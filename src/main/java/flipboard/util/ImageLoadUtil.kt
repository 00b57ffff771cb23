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
        // The same default drawable is used for the loading, error and fallback states, so a null
        // or failed URL still shows the default avatar.
        val options =
            RequestOptions.t0(R.drawable.avatar_default_rectangle)
                .l(R.drawable.avatar_default_rectangle)
                .Y(R.drawable.avatar_default_rectangle)
                .e()

        Glide.t(context)
            .x(url)
            .a(options)
            .a(RequestOptions.q0())
            .C0(imageView)

    }

    fun loadRoundedImage(
        context: Context,
        params: Any?,
        imageView: ImageView,
        radius: Int
    ) {
        // The radius is passed to RoundedCorners in pixels; params may be any model Glide accepts,
        // including null.
        Glide.t(context)
            .w(params)
            .a(RequestOptions.p0(RoundedCorners(radius)))
            .C0(imageView)
    }

    /**
     * 加载图片，根据图片url加载图片，如果加载失败使用本地占位图替换
     */
    fun loadImageWithPlaceholder(context: Context, url: String?, drawable: Int?, imageView: ImageView) {

        // With no drawable there are no placeholders, so a failed or null URL leaves the view
        // without a local image.
        val options = drawable?.let {
            RequestOptions.t0(it)
                .l(it)
                .Y(it)
                .e()
        }

        if (options == null) {
            Glide.t(context).x(url)
                .a(RequestOptions.q0())
                .C0(imageView)
        } else {
            Glide.t(context).x(url)
                .a(options)
                .a(RequestOptions.q0())
                .C0(imageView)
        }
    }

}
