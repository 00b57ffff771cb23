/*
 * Builds the fallback Hashtag with a fixed display name, description and bundled drawable icon.
 */
@file:JvmName("HashtagKt")

package flipboard.model

import flipboard.cn.R

fun getDefaultHashTag(): Hashtag {
    return Hashtag(
        displayName = "谈天说地、包罗万象", description = "乱侃杂谈馆",
        logoImageId = R.drawable.default_hashtag_icon
    )
}
