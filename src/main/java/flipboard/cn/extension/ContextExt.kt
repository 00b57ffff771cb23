/*
 * Context helpers for short toasts, finding the Activity under ContextWrapper layers, copying text
 * to the clipboard and queuing an image download into the public Pictures directory. Each helper
 * reports its result through toastShort on the Context it is called on. The download helper builds
 * a DownloadManager request and picks a file name. It then enqueues the request and shows its
 * success toast right away, before the download has finished.
 */
package flipboard.cn.extension

import android.app.Activity
import android.app.DownloadManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.ContextWrapper
import android.net.Uri
import android.os.Environment
import android.widget.Toast

fun Context.toastShort(message: String) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}

@JvmName("toastShortOf")
fun toastShort(context: Context, message: String) = context.toastShort(message)

// 查找底层 Activity，逐层解开 ContextWrapper
fun Context.findActivity(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.findActivity()
    else -> null
}

/**
 * 复制文本到剪贴板并弹出 Toast 提示
 */
fun Context.copyTextToClipboard(label: String, text: String) {
    // Returns silently, with no toast, when the clipboard service is missing or is not a
    // ClipboardManager.
    val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return
    val clip = ClipData.newPlainText(label, text)
    clipboard.setPrimaryClip(clip)
    toastShort("已复制")
}

/**
 * The system DownloadManager does the transfer, so this returns as soon as the request is queued;
 * the name is fileName, else the URL's last path segment, else a timestamped .jpg, e.g. a URL
 * ending /pics/cat.png saves as cat.png.
 */
fun Context.saveImageToGallery(imageUrl: String, fileName: String? = null) {
    // 创建DownloadManager.Request对象
    val request = DownloadManager.Request(Uri.parse(imageUrl))

    // 设置下载的文件在通知栏上的显示方式
    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)

    // 设置下载的文件允许在移动网络和无线局域网（Wi-Fi）下进行下载
    request.setAllowedNetworkTypes(
        DownloadManager.Request.NETWORK_MOBILE or DownloadManager.Request.NETWORK_WIFI
    )

    // 设置下载的文件类型为图片
    request.setMimeType("image/*")

    // 设置下载的文件保存路径为相册
    val saveFileName =
        fileName ?: (Uri.parse(imageUrl).lastPathSegment ?: "image_${System.currentTimeMillis()}.jpg")
    request.setDestinationInExternalPublicDir(
        Environment.DIRECTORY_PICTURES,
        saveFileName
    )

    // 获取DownloadManager对象
    val downloadManager = getSystemService(Context.DOWNLOAD_SERVICE) as? DownloadManager
    // When the service is missing, nothing is enqueued and the failure toast is the only signal.
    if (downloadManager == null) {
        // DownloadManager不可用，显示错误提示
        toastShort("下载失败")
        return
    }

    // 提交下载请求
    downloadManager.enqueue(request)

    // 显示下载开始的提示
    toastShort("已成功下载")
}
