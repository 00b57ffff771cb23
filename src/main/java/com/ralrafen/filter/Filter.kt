package com.ralrafen.filter

import android.content.Context

import com.ralrafen.MimeType

import matisse.mymatisse.MimeTypeManager
import matisse.mymatisse.entity.IncapableCause
import matisse.mymatisse.entity.Item

/**
 * Define a supported MIME type set and filter rule for media items.
 */
abstract class Filter {
    /**
     * Return a MIME type set that this filter supports.
     *
     * @return supported MIME type set
     */
    abstract fun getSupportedTypes(): Set<MimeType>

    /**
     * Filter method.
     *
     * @param context context for accessing specific media item info
     * @param item    media item
     * @return an incapable cause if this media item if filtered
     */
    abstract fun filter(context: Context, item: Item): IncapableCause?

    /**
     * helper method to check whether the media item has one of the supported MIME types.
     *
     * @param context     context for accessing specific media item info
     * @param item        media item
     * @return whether the media item matches a supported MIME type
     */
    open fun isAcceptable(
        context: Context,
        item: Item?
    ): Boolean {
        // Returns on the first supported type that matches. An empty supported set always gives
        // false.
        for (type in getSupportedTypes()) {
            // A null item passes a null Uri on to checkType, so the result then depends on
            // checkType.
            if (MimeTypeManager.checkType(context.contentResolver, item?.getContentUri(), type.value)) {
                return true
            }
        }
        return false
    }

    companion object
}
