/*
 * Picks a PostItemView.Layout for one item from the cell's pixel size, the screen density, the
 * item's original image size and the page template. The forced image-top and always-large-image
 * flags are checked first, and items without an image get a video or no-image layout. The
 * remaining checks run in order: a cell that is too small, an unknown or out-of-range image size,
 * template rules, then full bleed, image top, and an image-right fallback chosen by cell height.
 */
package flipboard.gui.section.item

import android.text.TextUtils

import flipboard.app.FlipboardApplication
import flipboard.model.FeedItem
import flipboard.model.SectionPageTemplate
import flipboard.model.isAdPost

/**
 * Determines which layout is used based on the size of the view and the original size of the item's image.
 */
fun chooseLayout(width: Int, height: Int, item: FeedItem, isAlwaysLargeImage: Boolean,
                 isPreferLargeImage: Boolean, isForceImageTop: Boolean, pageTemplate: SectionPageTemplate?): PostItemView.Layout {
    if (isForceImageTop) {
        return PostItemView.Layout.IMAGE_TOP
    }
    if (isAlwaysLargeImage) {
        return PostItemView.Layout.FULL_BLEED
    }
    val isVPost = item.isVPost

    if (!item.hasImage()) {
        return if (isVPost) {
            if (pageTemplate != null && pageTemplate.isTop3 || pageTemplate != null && pageTemplate.isTop3NotImmersive) {
                PostItemView.Layout.VIDEO_BEST
            } else {
                PostItemView.Layout.VIDEO_RIGHT
            }
        } else {
            PostItemView.Layout.NO_IMAGE
        }
    }

    // determine layout based on view and image size
    val application = FlipboardApplication.instance
    val density = application.getResources().getDisplayMetrics().density
    val widthDps = (width / density).toInt()
    val heightDps = (height / density).toInt()

    // Cells under 21000 square dp get no image; at density 2, a 300x140 px cell is 150x70 dp =
    // 10500, below the limit.
    if (width == 0 || height == 0 || widthDps * heightDps < 21000) {
        return PostItemView.Layout.NO_IMAGE
    }

    val imageSize = item.image

    val imageWidth = if (imageSize != null) imageSize.original_width else 0
    val imageHeight = if (imageSize != null) imageSize.original_height else 0

    // An unknown original size drops the image, except for ad posts, which still get the
    // full-height right image.
    if (imageWidth == 0 || imageHeight == 0) {
        return if (item.isAdPost()) {
            PostItemView.Layout.IMAGE_RIGHT_FULL_HEIGHT
        } else {
            PostItemView.Layout.NO_IMAGE
        }
    }

    // Width over height: 400x800 gives 0.5 and passes, while 1000x400 gives 2.5 and falls outside
    // 0.4 to 2.2.
    val aspectRatio = 1.0f * imageWidth / imageHeight
    val isBackup = pageTemplate != null && pageTemplate.name == "Backup"
            || pageTemplate != null && pageTemplate.name == "Backup Half Picture"


    // skip the size checks for backup tiles
    if (!isBackup) {
        if (imageWidth < 200) {
            return PostItemView.Layout.NO_IMAGE
        }

        if (aspectRatio < 0.4 || aspectRatio > 2.2) {
            return PostItemView.Layout.NO_IMAGE
        }
    }

    // template-specific layouts
    if (pageTemplate != null) {
        if (isBackup) {
            // Image height/width times cell width/height, where 1.0 means the image has the cell's
            // shape; an 800x600 image in a 1000x750 cell gives 0.75 * 1.333 = 1.0 and so
            // FULL_BLEED.
            val imageAspectRatio = (1f * imageHeight / imageWidth * width / height).toDouble()
            if (imageAspectRatio >= 0.7 && imageAspectRatio <= 1.3) {
                return PostItemView.Layout.FULL_BLEED
            }
            return PostItemView.Layout.IMAGE_TOP
        }

        if (TextUtils.equals(pageTemplate.name, "Double team")) {
            return PostItemView.Layout.IMAGE_RIGHT
        }

        if (pageTemplate.isTop3 || pageTemplate.isTop3NotImmersive) {
            if (isPreferLargeImage) {
                if (isVPost) {
                    return PostItemView.Layout.VIDEO_BEST
                }
                return PostItemView.Layout.FULL_BLEED
            } else {
                if (isVPost) {
                    return PostItemView.Layout.VIDEO_RIGHT
                }
                return PostItemView.Layout.IMAGE_RIGHT_FULL_HEIGHT
            }
        }

        if (TextUtils.equals(pageTemplate.name, "Party of 4")) {
            if (isVPost) {
                return PostItemView.Layout.VIDEO_RIGHT
            }
            return PostItemView.Layout.IMAGE_RIGHT_FULL_HEIGHT
        }
    }

    // Height in px the image would take if scaled to the cell's full width, then the same value in
    // dp.
    val imageHeightWithFullWidth = 1f * imageHeight / imageWidth * width
    val imageHeightWithFullWidthDps = imageHeightWithFullWidth / density

    // The image's original width against the cell width in dp divided by 1.3; a 360 dp cell needs
    // an image wider than about 277.
    val imageIsWide = imageWidth > widthDps / 1.3
    // see if we can use full-bleed layout with a large image
    if (isPreferLargeImage && imageHeightWithFullWidthDps / heightDps > 0.8 && imageIsWide) {
        // graphics get a smaller image
        if (!imageSize!!.isGraphic() && heightDps > 200) {
            return PostItemView.Layout.FULL_BLEED
        }
    }

    // Height in dp left below a full-width image, negative when the scaled image is taller than
    // the cell.
    val remainingHeight = ((height - imageHeightWithFullWidth) / density).toInt()
    var titleSize = 0
    // Title space estimate at 40 dp per line: one line above 3 characters and a second above 30,
    // so a 20-character title needs 40 dp and a 50-character title needs 80 dp.
    if (item.getStrippedTitle() != null) {
        titleSize = item.getStrippedTitle()!!.length
        var titleLines = 0
        if (titleSize > 3) {
            titleLines++
        }
        if (titleSize > 30) {
            titleLines++
        }
        titleSize = titleLines * 40
    }
    // Image-top needs room for the title under the image, a landscape image that is wide for the
    // cell, and a cell taller than 400 dp.
    if (remainingHeight > titleSize && imageWidth > imageHeight && imageIsWide && heightDps > 400) {
        return PostItemView.Layout.IMAGE_TOP
    }
    // fall back to image right
    val layout: PostItemView.Layout
    // Cells under 200 dp get the full-height right image; taller ones get the regular right image.
    if (heightDps < 200) {
        layout = PostItemView.Layout.IMAGE_RIGHT_FULL_HEIGHT
    } else {
        layout = PostItemView.Layout.IMAGE_RIGHT
    }
    return layout
}
