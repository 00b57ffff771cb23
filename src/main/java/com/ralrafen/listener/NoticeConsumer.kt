package com.ralrafen.listener

import android.content.Context

/**
 * 弹窗提示回调
 */
interface NoticeConsumer {
    /**
     * 显示信息
     *
     * @param noticeType 消息类型
     * @param title 消息标题
     * @param message 内容消息
     */
    fun onNotice(context: Context, noticeType: Int, title: String, message: String)
}
