/*
 * Callback that passes a clicked item together with its view.
 */
package com.ralrafen.listener

import android.view.View

/**
 * 用户点击事件回调
 */
interface MFunction<T> {
    fun onItemClick(item: T, view: View)
}
