package com.ralrafen.engine

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView

/**
 * Use your preferred image loading library to load images.
 */
interface ImageEngine {
    /**
     * Load thumbnail to [ImageView]
     *
     * @param context the context used to load the resource
     * @param resize image width and height size
     * @param placeholder the Drawable to set
     * @param imageView the ImageView which will hold the resource
     * @param uri the Uri to load
     */
    fun loadThumbnail(
        context: Context, resize: Int,
        placeholder: Drawable?, imageView: ImageView, uri: Uri
    )

    /**
     * Load gif thumbnail to [ImageView]
     *
     * @param context the context used to load the resource
     * @param resize image width and height size
     * @param placeholder the Drawable to set
     * @param imageView the ImageView which will hold the resource
     * @param uri the Uri to load
     */
    fun loadGifThumbnail(
        context: Context, resize: Int,
        placeholder: Drawable?, imageView: ImageView, uri: Uri
    )

    /**
     * Load image to [ImageView]
     *
     * @param context the context used to load the resource
     * @param resizeX width resize for original image
     * @param resizeY height resize for original image
     * @param imageView the ImageView which will hold the resource
     * @param uri the Uri to load
     */
    fun loadImage(
        context: Context, resizeX: Int, resizeY: Int,
        imageView: ImageView, uri: Uri
    )

    /**
     * Load gif image to [ImageView]
     *
     * @param context the context used to load the resource
     * @param resizeX width resize for original image
     * @param resizeY height resize for original image
     * @param imageView the ImageView which will hold the resource
     * @param uri the Uri to load
     */
    fun loadGifImage(
        context: Context,
        resizeX: Int,
        resizeY: Int,
        imageView: ImageView,
        uri: Uri
    )

    /**
     * init drawable
     *
     * @param context Context
     */
    fun init(context: Context)
}
