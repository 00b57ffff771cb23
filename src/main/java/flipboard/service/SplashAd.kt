/*
 * Holds one splash ad's fields. The constructor is private, so other code derives new instances
 * through copyWithImageFile, which uses the data-class copy.
 */
package flipboard.service

import java.io.File

/**
 * 表示可用的开机广告 model
 */
data class SplashAd private constructor(
        val ad_id: Long,
        val ad_type: String,
        val display: String,
        val status: String,
        val start_date: Long?,
        val end_date: Long?,
        val button_style: String?,
        val duration: Int?,
        val image: String?,
        val imageFile: File?,
        val click_url: String?,
        val click_tracking_urls: List<String>?,
        val impression_tracking_urls: List<String>?) {
    companion object {

        @JvmStatic
        fun copyWithImageFile(ad: SplashAd, imageFile: File?): SplashAd {
            // All other fields are carried over unchanged, and passing null clears imageFile.
            return ad.copy(imageFile = imageFile)
        }
    }
}
