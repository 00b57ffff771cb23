/*
 * Checks of the device and its surroundings: whether a network is up, whether notifications are
 * allowed, whether an image size fits a target box after scaling, and whether the screen counts as
 * small. Each function stands alone and reads system state when it is called.
 */
@file:JvmName("AndroidUtilKt")

package flipboard.util

import android.content.Context
import android.net.ConnectivityManager
import androidx.core.app.NotificationManagerCompat
import flipboard.app.FlipboardApplication
import flipboard.toolbox.AndroidUtil

/**
 * Returns false if the service lookup throws or gives something other than a ConnectivityManager,
 * or if there is no active network. A network that is still connecting counts as connected.
 */
fun Context.checkNetworkConnected(): Boolean {
    var cm: ConnectivityManager? = null
    try {
         cm = getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
    }catch (e:Exception){
        e.printStackTrace()
    }
    cm?.let {  connectivityManager ->
        return connectivityManager.activeNetworkInfo?.isConnectedOrConnecting ?: false
    }
    return false
}

fun isNotificationEnabled(context: Context): Boolean{
    return NotificationManagerCompat.from(context).areNotificationsEnabled()
}

/**
 * Checks whether scaling the source to fill one target side makes the other side overshoot by less
 * than its relative tolerance. For example, fitting 100x200 into 200x300 to width 200 gives height
 * 400, an overshoot of (400-300)/300 ≈ 0.33. A heightTolerance of 0.5 passes. With 0.3 the width
 * test runs instead: 100*1.5 = 150 does not exceed 200, so the result is false.
 */
fun isSizeWithinTolerance(
    width: Int,
    height: Int,
    targetWidth: Int,
    targetHeight: Int,
    heightTolerance: Float,
    widthTolerance: Float
): Boolean {
    // Sizes of zero or less return false, which also keeps the divisions below from dividing by
    // zero.
    if ((width.toFloat() <= 0f)|| (height.toFloat() <= 0f)|| (targetWidth.toFloat() <= 0f)||(targetHeight.toFloat() <= 0f)) {
        return false // 宽度或高度小于等于0，返回false
    }

    val widthScaleFactor = targetWidth.toFloat() / width
    val heightScaleFactor = targetHeight.toFloat() / height

    if (width < targetWidth) {
        if (height < targetHeight) {// 宽度小于目标宽度，高度小于目标高度
            // 是否新算出的高度在误差范围内
            val scaledHeight = height * widthScaleFactor
            val isHeightwithinTolerance =
                (scaledHeight > targetHeight) && ((scaledHeight - targetHeight) / targetHeight < heightTolerance)
            return if (isHeightwithinTolerance) {
                true
            } else {// 不在误差范围内，重算宽度是否超界、并比较相对误差
                // This fits to the target height instead. If the width does not overshoot, the
                // failed height result is returned.
                val scaledWidth = width * heightScaleFactor
                if (scaledWidth > targetWidth) {
                    val isWidthwithinTolerance = (scaledWidth - targetWidth) / targetWidth < widthTolerance
                    isWidthwithinTolerance
                } else {
                    isHeightwithinTolerance
                }
            }

        } else {
            // 高度不小于目标高度，重新计算高度并比较相对误差
            val isHeightwithinTolerance =
                (height * widthScaleFactor > targetHeight) && ((height * widthScaleFactor - targetHeight) / targetHeight < heightTolerance)
            return isHeightwithinTolerance
        }
    } else {
        // A width equal to the target also lands here, and only the width overshoot is tested. For
        // example, 400x200 into 300x200 scales by 1, giving (400-300)/300 ≈ 0.33, which is checked
        // against widthTolerance.
        if (height <= targetHeight) {
            // 宽度不小于目标宽度，高度不大于目标高度，重算宽度并比较相对误差
            val scaledWidth = width * heightScaleFactor
            if (scaledWidth > targetWidth) {
                val isWidthwithinTolerance = (scaledWidth - targetWidth) / targetWidth < widthTolerance
                return isWidthwithinTolerance
            } else {
                // 不在误差范围内
                return false
            }
        } else {
            // 宽度和高度都大于目标尺寸，应用缩放计算
            val isHeightwithinTolerance =
                (height * widthScaleFactor > targetHeight) && ((height * widthScaleFactor - targetHeight) / targetHeight < heightTolerance)
            return if (isHeightwithinTolerance) {
                true
            } else {// 从宽度开始缩放
                val scaledWidth = width * heightScaleFactor
                if (scaledWidth > targetWidth) {
                    val isWidthwithinTolerance = (scaledWidth - targetWidth) / targetWidth < widthTolerance
                    return isWidthwithinTolerance
                } else {
                    return isHeightwithinTolerance
                }
            }
        }
    }
}

// 小手机判断
fun isSmallDevice(): Boolean {
    // Compares screenHeight with 730dp converted to pixels through the application context.
    return screenHeight < AndroidUtil.dpToPx(FlipboardApplication.instance, 730F)
}

fun isNetworkConnected(context: Context): Boolean = context.checkNetworkConnected()
