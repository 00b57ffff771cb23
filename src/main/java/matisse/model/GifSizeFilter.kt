package matisse.model

import android.content.Context
import android.graphics.BitmapFactory

import com.ralrafen.MimeType
import com.ralrafen.filter.Filter

import matisse.mymatisse.entity.IncapableCause
import matisse.mymatisse.entity.Item
import matisse.mymatisse.utils.PhotoMetadataUtils

/**
 * Refuses GIFs narrower than [minWidth] px, lower than [minHeight] px, or larger than [maxSize]
 * bytes. Other types pass.
 */
class GifSizeFilter(
    private val minWidth: Int,
    private val minHeight: Int,
    private val maxSize: Int
) : Filter() {

    override fun getSupportedTypes(): Set<MimeType> {
        return setOf(MimeType.GIF)
    }

    override fun filter(context: Context, item: Item): IncapableCause? {
        if (!isAcceptable(context, item)) {
            return null
        }
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        context.contentResolver.openInputStream(item.getContentUri())?.use {
            BitmapFactory.decodeStream(it, null, options)
        }
        if (options.outWidth < minWidth || options.outHeight < minHeight || item.size > maxSize) {
            return IncapableCause(
                "GIF图片需至少${minWidth}x${minHeight}像素，且不超过${PhotoMetadataUtils.getSizeInMB(maxSize.toLong())}M"
            )
        }
        return null
    }
}
