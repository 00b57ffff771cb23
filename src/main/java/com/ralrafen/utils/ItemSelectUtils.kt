package com.ralrafen.utils

import matisse.mymatisse.internal.entity.SelectionSpec
import matisse.mymatisse.model.SelectedItemCollection
import matisse.mymatisse.utils.PhotoMetadataUtils

object ItemSelectUtils {
    /**
     * Counts the selected images whose size exceeds the original-size limit of [SelectionSpec].
     *
     * @param selectedCollection The currently selected [matisse.mymatisse.model.SelectedItemCollection].
     * @return The number of oversized images.
     */
    @JvmStatic
    fun countOversizedItems(selectedCollection: SelectedItemCollection): Int {
        var overSizeCount = 0
        // Only images are counted. Other media are never checked against the size limit.
        val selectedItems =
            selectedCollection.asList().filter { it.isImage() }
        selectedItems.forEach {
            // The comparison is strict, so an image exactly at the limit in MB is not counted as
            // oversized.
            if (PhotoMetadataUtils.getSizeInMB(it.getSize())
                > SelectionSpec.getInstance().getOriginalMaxSize()
            ) {
                overSizeCount++
            }
        }
        return overSizeCount
    }
}
