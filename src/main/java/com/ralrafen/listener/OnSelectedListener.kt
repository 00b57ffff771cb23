package com.ralrafen.listener

import android.net.Uri

/**
 * 选择栏变动回调
 */
interface OnSelectedListener {
    /**
     * peer Selected call this method.
     *
     * @param uriList result Uri SelectedItems
     * @param pathList file paths of the selected items
     */
    fun onSelected(
        uriList: List<Uri?>,
        pathList: List<String?>?
    )
}
